/*
 * Scrapes song search results from a music search site and resolves chosen results to direct
 * download links. searchSongs fetches a result page, splits its table into rows and cells, and
 * builds SongInfo entries. It also records the previous and next page links in page. Each entry's
 * url is either a full page URL or a query string starting with "t=0&f=". resolveDownloadUrl uses
 * that marker to choose between fetching the page and posting the query through postForText. All
 * parsing goes through extractBetween.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.text.Html;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

class SongSearcher {
	/**
	 * Paging links from the latest searchSongs call; callers read it after the call returns.
	 */
	SearchPage page;

	/**
	 * searchUrl is the full request URL, not a search term. The list is never null and is
	 * empty when the request fails; page is replaced on every call.
	 */
	public List searchSongs(String searchUrl) {
		List list = new LinkedList();
		// Replaced before any network work, so a failed search still leaves a fresh, empty
		// SearchPage.
		this.page = new SearchPage();
		BufferedReader br = null;
		try {
			URL url = new URL(searchUrl);

			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) "
							+ "AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.89 Safari/537.1");
			conn.setConnectTimeout(7000);

			StringBuilder sb = new StringBuilder();
			// The result page is decoded as gb2312, so Chinese titles arrive as proper text.
			br = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "gb2312"));
			char[] buffer = new char[4096];
			int i = 0;
			while ((i = br.read(buffer)) != -1) {
				sb.append(buffer, 0, i);

			}
			String html = sb.toString();
			// Only the block between the otherResult div and the next script tag is parsed; if it
			// is missing or empty, the list comes back empty.
			String sousouHTML = extractBetween(html,
					"<div id=\"otherResult\">", "<script>");
			if ((sousouHTML != null) && (!"".equals(sousouHTML))) {
				String tableHtml = extractBetween(sousouHTML, "id=\"otherTable\"",
						"</table>");
				// If the table markers are missing, tableHtml is null and the split throws a
				// NullPointerException, which the catch below turns into an empty list.
				String[] tmpItem = tableHtml.split("</tr>");
				int tmpItemLen = tmpItem.length;

				if (tmpItemLen != 0) {
					// the first and last rows are not song entries
					for (int tmpItemIndex = 1; tmpItemIndex < tmpItemLen - 1; tmpItemIndex++) {
						String item = tmpItem[tmpItemIndex];
						// Cells are split on the closing td tag, so the columns are 0 to 5: index
						// 1 is the title, 2 the singer, 3 the album and 5 the play or download
						// cell.
						String[] columns = item.split("</td>");
						if (columns.length < 6) {
							continue;
						}
						String name = columns[1];
						String singer = columns[2];
						String album = columns[3];
						String onlineListPlay = columns[5];

						name = extractBetween(name, "<dt>", "</dt>");
						if (name == null) {
							continue;
						}
						// Appending "</>" guarantees that the second extraction finds its end
						// marker. If the first call returns null, the input becomes "null</>"; its
						// only ">" is the last character, so no "</>" follows it, the result is
						// null, and singer becomes "".
						singer = extractBetween(singer + "</>", "<a", "</a>");
						singer = extractBetween(singer + "</>", ">", "</>");
						if (singer == null) {
							singer = "";
						}
						// The singer text may still sit inside a font tag; keep only the text
						// between its ">" and "</font>".
						if (singer.contains("font")) {
							singer = extractBetween(singer, ">", "</font>");
						}
						album = extractBetween(album + "</>", "<a", "</a>");
						album = extractBetween(album + "</>", ">", "</>");
						if (album == null) {
							album = "";
						}
						// strip remaining tags from the album text; a '<' with no later '>' is kept
						while ((album != null) && (album.contains("<"))
								&& (album.indexOf(">", album.indexOf("<")) >= 0)) {
							// Removes every copy of the first tag found; for example "<b>Live</b>"
							// loses "<b>" on the first pass and "</b>" on the second, leaving
							// "Live".
							int tagStart = album.indexOf("<");
							String tag = album.substring(tagStart,
									album.indexOf(">", tagStart)) + ">";
							album = album.replace(tag, "");
						}

						if (onlineListPlay == null) {
							continue;
						}

						String songUrl;
						// A window.open link holds a site-relative path, which becomes a full page
						// URL on the site's host.
						if (onlineListPlay.contains("window.open")) {
							songUrl = extractBetween(onlineListPlay,
									"window.open('", "')");
							if (songUrl == null) {
								continue;
							}

							songUrl = "http://mp3.sogou.com" + songUrl;
						} else if (onlineListPlay.contains("qqDownload")) {
							String songId = extractBetween(onlineListPlay, "{",
									"}");
							songId = extractBetween(songId, "'", "'");
							if (songId == null) {
								continue;
							}
							// The GBK URL-encoded id becomes a POST body, and its "t=0&f=" prefix
							// is what sends resolveDownloadUrl to the posting branch.
							songUrl = "t=0&f=" + encodeGbk(songId);
						} else {
							continue;
						}
						// fromHtml decodes entities and drops any tags left in the three fields.
						name = Html.fromHtml(name).toString();
						singer = Html.fromHtml(singer).toString();
						album = Html.fromHtml(album).toString();
						SongInfo songInfo = new SongInfo();

						songInfo.album = album;
						songInfo.artist = singer;
						songInfo.source = "sougou";
						songInfo.extra = "";
						songInfo.title = name;
						songInfo.url = songUrl;
						list.add(songInfo);
					}

					String pageTags = extractBetween(sb.toString(),
							"<div class=\"page_tag\">", "</div>");
					// Each piece ends where a link ended. The previous link is in the first piece,
					// and the next link is in the second to last, since the last piece is whatever
					// follows the final link.
					String[] pages = pageTags.split("</a>");
					int pageLen = pages.length;
					String prevUrl = null;
					String nextUrl = null;
					if (pageTags.contains("data-uigs=\"music_page=up\"")) {
						prevUrl = extractBetween(pages[0], "<a href=",
								" data-uigs=\"music_page=up\"");
					}
					if (pageTags.contains("data-uigs=\"music_page=down\"")) {
						// When the page_tag div is missing, pageTags is null and the split above
						// throws. The catch then returns the rows already added, and the page
						// links stay unset.
						nextUrl = extractBetween(pages[(pageLen - 2)],
								"<a href=", " data-uigs=\"music_page=down\"");
					}
					if ((prevUrl != null) && (!"".equals(prevUrl))) {
						// The captured href value is a query that is appended to the site's search
						// path to form an absolute URL.
						this.page.prevPageUrl = ("http://mp3.sogou.com/music.so" + prevUrl);
					} else {
						this.page.prevPageUrl = null;
					}
					if ((nextUrl != null) && (!"".equals(nextUrl))) {
						this.page.nextPageUrl = ("http://mp3.sogou.com/music.so" + nextUrl);
					} else {
						this.page.nextPageUrl = null;
					}
					return list;
				}
			}

			return list;
		} catch (IOException e) {

		} catch (NullPointerException e) {

		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
			}
		}

		// Reached only after an IOException or NullPointerException; the list holds whatever rows
		// were added before the failure.
		return list;
	}

	/**
	 * Returns a direct link for a searchSongs url. With the "t=0&f=" marker it posts the query and
	 * reads the first href in the source list. Otherwise it downloads the page and takes the first
	 * href inside the btn_area div. A null url throws inside the try, so null comes back.
	 */
	public static String resolveDownloadUrl(String url) {
		String result = url;
		if ((url == null) || (!url.contains("t=0&f="))) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
				conn.setDoInput(true);
				BufferedInputStream bis;
				// Any non-200 status leaves bis null, which makes the result null rather than the
				// original url.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bis = new BufferedInputStream(conn.getInputStream());
				} else {
					bis = null;
				}
				String str2;
				if (bis != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int length = 0;
					while ((length = bis.read(buffer)) != -1) {
						baos.write(buffer, 0, length);

					}
					bis.close();
					// The body is decoded with the platform default charset, which is enough
					// because only ASCII markup and the href are used.
					str2 = new String(baos.toByteArray());
				} else {
					str2 = null;
				}
				// If an exception is thrown anywhere in this branch, result keeps the url it
				// started with.
				if (("".equals(str2)) || (str2 == null)) {
					result = null;
				} else {
					result = extractBetween(str2, "<div class=\"btn_area\">",
							"</div>");
					result = extractBetween(result, "<a href=\"", "\"");
				}
			} catch (Exception e) {
			}
		} else {
			// The url itself is the form body, for example "t=0&f=" followed by the encoded id.
			String str1 = postForText(
					"http://soso.music.qq.com/fcgi-bin/fcg_song.fcg",
					url);
			// Each failed step in this branch returns the original url, not null.
			if ((str1 == null) || (str1.equals(""))) {
				return url;
			}
			String tmpStr = extractBetween(str1, "<dl class=\"source\">",
					"</dl>");
			if ((tmpStr == null) || (tmpStr.equals(""))) {
				return url;
			}
			tmpStr = extractBetween(tmpStr, "<dd>", "</dd>");
			if ((tmpStr == null) || (tmpStr.equals(""))) {
				return url;
			}
			tmpStr = extractBetween(tmpStr, "href=\"", "\"");
			if ((tmpStr == null) || (tmpStr.equals(""))) {
				return url;
			}
			result = tmpStr;
			// Turns "&amp;" entities in the href into plain "&".
			result = result.replace("amp;", "").trim();
		}
		return result;
	}

	/**
	 * Posts param as the request body and returns the response decoded as GBK. It returns "" on
	 * any failure, or the part already read if reading fails midway.
	 */
	private static String postForText(String url, String param) {
		String result = "";
		PrintWriter out = null;
		BufferedReader in = null;
		try {
			URL localUrl = new URL(url);
			URLConnection conn = localUrl.openConnection();

			conn.setRequestProperty("accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty(
					"user-agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153 Safari/537.36");
			conn.setRequestProperty("referer", "http://mp3.sogou.com");

			conn.setDoOutput(true);
			conn.setDoInput(true);

			out = new PrintWriter(conn.getOutputStream());

			// The body must be flushed before getInputStream, which sends the request and waits
			// for the reply.
			out.print(param);

			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(),
					"GBK"));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators, so the markers searched for later must not
				// span a line break.
				result = result + line;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the text between the first left and the first right after it, or null if either is
	 * missing or html is null; for example "a[b]c" with "[" and "]" gives "b".
	 */
	private static String extractBetween(String html, String left, String right) {

		return extractFrom(html, 0, left, right);
	}

	private static String extractFrom(String html, int from, String left,
			String right) {
		if (html == null) {
			return null;
		}
		int nBgnLen;
		int nBgn = html.indexOf(left, from);
		if (nBgn < 0) {
			return null;
		}
		// The search for right starts just past left, so left and right may be the same string
		// without matching each other.
		int nEnd = html.indexOf(right, (nBgnLen = nBgn + left.length()));
		if (nEnd < 0) {
			return null;
		}
		String result = html.substring(nBgnLen, nEnd);
		return result;
	}

	/**
	 * Unlike the other helpers this one is an instance method, so searchSongs can call it
	 * directly; it returns "" if the runtime has no GBK charset.
	 */
	String encodeGbk(String source) {
		String encodeGBKString;
		try {
			encodeGBKString = URLEncoder.encode(source, "GBK");
		} catch (UnsupportedEncodingException e) {
			encodeGBKString = "";
		}
		return encodeGBKString;
	}
}
