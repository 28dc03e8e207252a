/*
 * Background task that downloads a lyrics page and extracts its text. The listener is told in
 * onPreExecute that loading started and receives the result, or null on any failure, in
 * onPostExecute; progress and cancellation add no behavior.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.os.AsyncTask;
import android.text.Html;

public class LyricsTask
    extends AsyncTask<String, Integer, String>
{
    private LyricsCallback listener = null;

    @Override
    protected String doInBackground(String... params) {
        return fetchLyrics(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverLyrics(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onLyricsProgress(values);
    }

    public LyricsTask(LyricsCallback listener) {
        this.listener = listener;
    }

    protected void onPreExecute() {
        LyricsCallback listener = this.listener;
        if (listener != null) {
            listener.onLyricsStarted();
        }
    }

    /**
     * Only args[0], the page url, is used; it is read outside the try, so an empty args array is
     * not caught here.
     */
    protected String fetchLyrics(String... args) {
        String url = args[0];
        String lyrics = null;
        try {
            lyrics = fetchLyricsText(url);
        } catch (Exception e) {
        }
        return lyrics;
    }

    protected void deliverLyrics(String lyrics) {
        LyricsCallback listener = this.listener;
        if (listener != null) {
            listener.onLyricsLoaded(lyrics);
        }
    }

    protected void onLyricsProgress(Integer... progress) {
    }
    
    protected void onCancelled() {
		super.onCancelled();
	}
    
    private static String fetchLyricsText(String url) {
        String lyrics = null;
        // downloadString returns an empty string rather than null on failure, so the null check
        // passes and the marker search then finds nothing.
        String html = HttpUtil.downloadString(url);
        if (html != null) {
            // Narrows to the first lrc-content block, then takes its first lyricCont-0 paragraph
            // and converts its HTML, such as line breaks and entities, to plain text.
            String box = substringBetween(html, "class=\"lrc-content\"", "</div>");
            if (box != null) {
                String textLyrics = substringBetween(box, "<p id=\"lyricCont-0\">", "</p>");
                lyrics = Html.fromHtml(textLyrics).toString();
            }
        } 
        return lyrics;
    }
	
	private static String substringBetween(String text, String start, String end) {
		return substringBetween(text, 0, start, end);
	}

	// The search always starts at the beginning of text; from is not used
	private static String substringBetween(String text, int from, String start, String end) {
		String s = null;

		if (text != null) {
			int startIndex = text.indexOf(start, 0);

			if (startIndex >= 0) {
				int contentStart = startIndex + start.length();
				int endIndex = text.indexOf(end, contentStart);

				if (endIndex >= 0)
				{
					s = text.substring(contentStart, endIndex);
				}
			}
		}

		return s;
	}
}
