/*
 * Receives the resolved URL, title, singer and album from SongResolveTask.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

public interface SongResolveListener {
	public abstract void onResult(String... values);
}
