/*
 * Callbacks a LyricsTask makes when it starts and with the loaded lyrics, which may be null.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

public interface LyricsCallback {
    public void onLyricsStarted();

    public void onLyricsLoaded(String lyrics);
}
