/*
 * Runs one page of a web search off the UI thread, scrapes the returned HTML with Jsoup, and sends
 * each found track, then a SearchPage holding the next-page link, to a SearchCallback.
 * doInBackground hands the String params to search, whose publishProgress calls reach
 * onProgressUpdate on the UI thread. There the object's type picks onTrackFound or onPageLoaded,
 * and onPostExecute then reports the 0 or 1 result. resolveUrl and encodeUrl are separate static
 * helpers that read a redirect target and percent-encode it.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.os.AsyncTask;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlSearchTask extends AsyncTask<String, Object, Integer> {

	/**
	 * Cleared by onCancelled, so every callback checks it for null first.
	 */
	private SearchCallback listener = null;

	public static final String sourceName = HtmlSearchTask.class.getSimpleName();

	public HtmlSearchTask(final SearchCallback listener) {
		this.listener = listener;
	}

	/**
	 * A params[0] of "1" treats params[1] as a query to build into a first-page URL, and "2"
	 * treats it as a complete next-page URL. Any other type leaves url null, so new URL throws and
	 * the catch returns 0.
	 */
	protected Integer search(final String... params) {
		/**
		 * type 1 for initial search. 2 for next page
		 */
		String type = params[0];
		String url = null;
		if ("1".equals(type)) {
			url = SearchUrls.buildSearchUrl(params[1]);
		} else if ("2".equals(type)) {
			url = params[1];
		}
		InputStream is = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			conn.setDoInput(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = new BufferedInputStream(conn.getInputStream(), 4096);
			}
			Document doc = Jsoup.parse(is, "UTF-8", "网址");
			Elements eles = doc.select("div.searchResultsItem");
			for (Element e : eles) {
				SongInfo si = new SongInfo();
				Elements sizes = e.select("div.resTP").select("a");
				// Only result blocks with exactly three links in div.resTP are used. The second
				// link supplies the artist and, with its slashes removed, the download path, so
				// "/abc/" becomes "abc".
				if (sizes.size() == 3) {
					String artist = e.select("div.resTP").get(0)
							.select("a[href]").get(1).text();
					String title = "unknown";
					if (e.select("font.filename").hasText()) {
						title = e.select("font.filename").get(0).text()
								.replace("Filename: ", "");
					} else if (e.select("span.description").hasText()) {
						title = e.select("span.description").get(0).text();
					}
					String albumname = "";
					String download = Base64Decoder
							.decode("aHR0cDovL3d3dy5odWxrc2hhcmUuY29t")
							+ "/dl/"
							+ e.select("div.resTP").select("a[href]").get(1)
									.attr("href").replace("/", "");
					String duration = e.select("span.vidDuration")
							.text();
					// Cuts at the first ".mp3" in any case, so "Song.MP3 (live)" becomes "Song".
					if (title.toLowerCase(Locale.getDefault()).contains(".mp3")) {
						title = title.substring(0,
								title.toLowerCase(Locale.getDefault()).indexOf(
										".mp3"));
					}
					si.duration = duration;
					si.title = title;
					si.album = albumname;
					si.artist = artist;
					si.url = download;
					si.source = HtmlSearchTask.sourceName;
					// Tracks are published one at a time, so the listener can show them before the
					// rest of the page is parsed.
					publishProgress(si);
				}
			}
			SearchPage page = new SearchPage();
			page.searchtype = 1;
			Element nav = null;
			if (doc.select("div.nhsNavigation") != null
					&& doc.select("div.nhsNavigation").size() > 0) {
				nav = doc.select("div.nhsNavigation").get(0);
			}
			// For the Next href "search.php?q=a b&p=2", query is "q=a+b" and searchTerm is "&p=2".
			// When there is no Next link, page.nextPageUrl keeps its default.
			if (nav != null && nav.select("a:contains(Next)").size() > 0) {
				String nexturl = nav.select("a:contains(Next)").get(0)
						.attr("href");
				String searchTerm = nexturl.substring(nexturl.indexOf("&p="));
				String query = nexturl.substring(nexturl.indexOf("q="),
						nexturl.indexOf("&")).replace(" ", "+");
				page.nextPageUrl = Base64Decoder
						.decode("aHR0cDovL3d3dy5odWxrc2hhcmUuY29t")
						+ "/search.php?" + query + searchTerm;
			}
			page.searchtype = 1;
			if (is != null) {
				is.close();
			}
			// The page is published after all tracks, and 1 is returned even when no result block
			// matched.
			publishProgress(page);
			return 1;
		} catch (Exception e) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
		}
		return 0;
	}

	protected void onPreExecute() {
		if (listener != null) {
			listener.onSearchStarted();
		}
	}

	@Override
	protected void onProgressUpdate(final Object... values) {
		// notify listener the updates
		if (listener != null) {
			if (values[0] instanceof SongInfo) {
				listener.onTrackFound((SongInfo) values[0]);
			} else if (values[0] instanceof SearchPage) {
				listener.onPageLoaded((SearchPage) values[0]);
			}

		}
	}

	@Override
	protected void onPostExecute(final Integer result) {
		notifyResult(result);
	}

	protected void notifyResult(final Integer result) {
		if (listener != null) {
			// Passes true when search returned 0 and false when it returned 1.
			listener.onSearchFinished(result != 1);
		}
	}

	@Override
	protected void onCancelled() {
		// With the listener gone, any progress updates still queued are dropped; AsyncTask does
		// not call onPostExecute after cancellation.
		listener = null;
	}

	/**
	 * Redirect following is turned off so the Location header of a 3xx reply can be read;
	 * getHeaderField triggers the request. With no Location header, encodeUrl gets null and
	 * returns "". On a bad URL or an I/O error, the original url is encoded and returned instead.
	 */
	public static String resolveUrl(String url) {
		String finalUrl = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
			finalUrl = conn.getHeaderField("Location");
		} catch (MalformedURLException e) {
			return encodeUrl(url);
		} catch (IOException e) {
			return encodeUrl(url);
		}
		return encodeUrl(finalUrl);
	}

	/**
	 * Only CJK ideographs (as UTF-8 percent escapes) and spaces are encoded, and every other
	 * character is copied, so "a b中" becomes "a%20b%E4%B8%AD".
	 */
	private static String encodeUrl(String url) {
		String output = "";
		if (url != null) {
			for (int i = 0; i < url.length(); i++) {
				char ch = url.charAt(i);
				if (isChineseChar(ch)) {
					try {
						output = output + URLEncoder.encode("" + ch, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (ch == ' ') {
					output += "%20";
				} else {
					output += ch;
				}
			}
		}
		return output;
	}

	private static boolean isChineseChar(char ch) {
		// 19968 to 40891 is U+4E00 to U+9FBB.
		return ch >= 19968 && ch <= 40891;
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return search(params);
	}

}
