/*
 * Runs a paged song search off the UI thread through SongSearcher and sends each SongInfo, then
 * the searcher's page object, to a SearchCallback. Params use the shared convention: "1" with a
 * query, or "2" with a ready next-page URL. onCancelled drops the listener, so later callbacks are
 * skipped.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.os.AsyncTask;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class SongSearchTask extends AsyncTask<String, Object, Integer> {

	private SearchCallback listener = null;

	public SongSearchTask(final SearchCallback listener) {
		this.listener = listener;
	}

	protected Integer search(final String... params) {
		/**
		 * type 1 for initial search. 2 for next page
		 */
		String type = params[0];
		String url = null;
		if ("1".equals(type)) {
			url = buildUrl(params[1]);
		} else if ("2".equals(type)) {
			url = params[1];
		}
		SongSearcher ss = new SongSearcher();
		List<SongInfo> lsiResult = ss.searchSongs(url);
		// A null or empty list returns 0 with nothing published, and the listener then gets
		// onSearchFinished(true).
		if (lsiResult != null && lsiResult.size() > 0) {
			Iterator<SongInfo> iter = lsiResult.iterator();
			SongInfo si = null;
			while (iter.hasNext()) {
				si = iter.next();
				publishProgress(si);
			}
			SearchPage page = ss.page;
			// The page is marked as type 2 and published after every track.
			page.searchtype = 2;
			publishProgress(page);
			return 1;
		} else {
			return 0;
		}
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
			listener.onSearchFinished(result != 1);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	/**
	 * "a b" gives prefix + "a+b&limit=30&page=1"; if encoding fails, the prefix alone is returned.
	 */
	private static String buildUrl(String query) {
		String url = Base64Decoder
				.decode("aHR0cDovL21wMy5zb2dvdS5jb20vbXVzaWMuc28/cXVlcnk9");
		try {
			query = URLEncoder.encode(query, "utf-8");
			url = url + query + "&limit=30&page=1";
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
		return url;
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return search(params);
	}

}
