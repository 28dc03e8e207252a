/*
 * Decodes Base64 text into a string in the platform default charset.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.util.Base64;

class Base64Decoder {
	public static String decode(String content) {
		byte[] result = Base64.decode(content, Base64.DEFAULT);
		return new String(result);
	}
}
