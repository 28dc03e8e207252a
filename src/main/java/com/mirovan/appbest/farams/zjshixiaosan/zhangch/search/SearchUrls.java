/*
 * Holds service URLs as constants decoded once when the class loads, and builds first-page search
 * URLs from a user query.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchUrls {

	/**
	 * Only queryPrefix is read inside this class; the other constants are public for callers.
	 */
	private static final String queryPrefix = Base64Decoder
			.decode("aHR0cDovL3d3dy5odWxrc2hhcmUuY29tL3NlYXJjaC5waHA/cT0=");
	private static final String secondaryPrefix = Base64Decoder
			.decode("aHR0cDovL211c2ljLmJhaWR1LmNvbS9zZWFyY2g/a2V5PQ==");
	public static final String albumInfoUrl = Base64Decoder
			.decode("aHR0cDovL3dzLmF1ZGlvc2Nyb2JibGVyLmNvbS8yLjAvP21ldGhvZD1hbGJ1bS5nZXRpbmZvJmFwaV9rZXk9");
	public static final String artistInfoUrl = Base64Decoder
			.decode("aHR0cDovL3dzLmF1ZGlvc2Nyb2JibGVyLmNvbS8yLjAvP21ldGhvZD1hcnRpc3QuZ2V0aW5mbyZhcnRpc3Q9");
	public static final String lyricsSearchUrl = Base64Decoder
			.decode("aHR0cDovL211c2ljLmJhaWR1LmNvbS9zZWFyY2gvbHJjP2tleT0");
	public static final String remoteUrl = Base64Decoder
			.decode("aHR0cDovL3Jpbmdkcm9pZC5hcHBzcG90LmNvbS9hZGQ=");
	public static final String errorReportUrl = Base64Decoder
			.decode("aHR0cDovL3Jpbmdkcm9pZC5hcHBzcG90LmNvbS9lcnI=");

	/**
	 * "a b" gives queryPrefix + "a+b&p=1"; if UTF-8 encoding were refused, the raw query is
	 * appended instead.
	 */
	public static String buildSearchUrl(String str) {
		String builtUrl = queryPrefix;

		try {
			builtUrl += URLEncoder.encode(str, "UTF-8");
			builtUrl += "&p=" + 1;
		} catch (UnsupportedEncodingException e) {
			builtUrl += str;
			builtUrl += "&p=" + 1;
		}
		return builtUrl;
	}
}
