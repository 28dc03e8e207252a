/*
 * Resolves a song URL off the main thread and passes the result to a listener on the main thread.
 * doInBackground calls resolve, which publishes one progress update. onProgressUpdate forwards
 * that update through notifyListener. Cancelling clears the listener, so nothing is delivered
 * after that.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.os.AsyncTask;

public class SongResolveTask extends AsyncTask<String, String, Integer> {
	private SongResolveListener listener = null;
	private String title;
	private String singer;
	private String album;
	private String source;

	public SongResolveTask(SongResolveListener listener) {
		this.listener = listener;
	}

	protected void onPreExecute() {

	}

	protected Integer doInBackground(String[] params) {

		return resolve(params);
	}

	protected void onPostExecute(Integer result) {

		finish(result);
	}

	protected void onProgressUpdate(String[] values) {

		notifyListener(values);
	}

	protected void onCancelled() {
		this.listener = null;
	}

	/**
	 * params is either the URL alone or the URL, title, singer, album and source, and all five
	 * must be present once there is more than one. Without a source, neither branch matches and
	 * the URL passes through unchanged.
	 */
	protected Integer resolve(String... params) {
		String url = params[0];
		if (params.length > 1) {
			this.title = params[1];
			this.singer = params[2];
			this.album = params[3];
			this.source = params[4];
		}
		String resolvedUrl = url;
		if (HtmlSearchTask.sourceName.equals(this.source)) {
			resolvedUrl = HtmlSearchTask.resolveUrl(url);
		} else if ("sougou".equals(this.source)) {
			resolvedUrl = SongSearcher.resolveDownloadUrl(url);
		}

		publishProgress(resolvedUrl, this.title, this.singer, this.album);

		return 1;
	}

	protected void notifyListener(String... result) {
		if (this.listener != null) {
			// Uses only the first four values, in the order that resolve publishes them.
			this.listener.onResult(result[0], result[1],
					result[2], result[3]);
		}
	}

	protected void finish(Integer result) {
	}
}
