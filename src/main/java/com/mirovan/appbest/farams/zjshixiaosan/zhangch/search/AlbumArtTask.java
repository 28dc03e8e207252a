/*
 * Background task that fetches album art: it downloads album info text, pulls an image URL out of
 * it by plain string search and downloads that bitmap, and if that fails tries an artist search
 * the same way. A found bitmap goes out through publishProgress to onImageProgress, and the result
 * 1 or 0 goes to onFetchResult; both are empty hooks for subclasses. HttpUtil gets the task so its
 * downloads stop once the task is cancelled.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class AlbumArtTask
    extends AsyncTask<String, Bitmap, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
        return fetchAlbumArt(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onFetchResult(result);
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        onImageProgress(values);
    }

    protected void onPreExecute() {
        
    }

    // args[0] is the artist, args[1] the album
    protected Integer fetchAlbumArt(String... args) {
        // Any exception, such as a missing second argument or a network failure, is swallowed and
        // the method returns 0.
        try {
        	String artist = args[0];
            String imageUrl = AlbumArtTask.extractImageUrl(HttpUtil.downloadText(
            		UrlBuilder.buildAlbumInfoUrl(artist, args[1]), this));
            if (imageUrl != null) {
            	Bitmap bitmap = HttpUtil.downloadBitmap(imageUrl, this);
                if (bitmap != null) {
                    publishProgress(bitmap);
                    return 1;
                }
            }
            String largeImageUrl = AlbumArtTask.extractLargeImageUrl(
            		HttpUtil.downloadText(UrlBuilder.buildArtistSearchUrl(artist), this));
            if (largeImageUrl != null) {
            	Bitmap bitmap = HttpUtil.downloadBitmap(largeImageUrl, this);
                if (bitmap != null) {
                    publishProgress(bitmap);
                    return 1;
                }
            }
            // An empty progress update signals that neither response held an image URL; when a URL
            // was found but its bitmap failed, no update is sent.
            if ((imageUrl == null) && (largeImageUrl == null)) {
            	publishProgress(new Bitmap[0]);
            }
        } catch (Exception exception) {
        }
        return 0;
    }

    protected void onImageProgress(Bitmap... bitmaps) {

    }

    protected void onFetchResult(Integer result) {

    }

    protected void onCancelled() {

    }

    private static String extractImageUrl(String text) {
        String s = null;
        if (text != null) {
        	// Takes the text after the first extralarge"> marker up to the next </image> tag, so
        	// extralarge"> a.png </image> gives a.png after trimming.
        	s = substringBetween(text, "extralarge\">", "</image>");
            if (s != null) {
            	s = s.trim();
            }
        }
        return s;
    }

    private static String extractLargeImageUrl(String text) {
        String s = null;
        if (text != null) {
        	// Two-step search: first isolate the part after "extralarge" up to /size>, then take
        	// what lies between its first > and the next <.
        	String sizeTag = substringBetween(text, "\"extralarge\"", "/size>");
            if (sizeTag != null) {
            	s = substringBetween(sizeTag, ">", "<");
                if (s != null) {
                	s = s.trim();
                }
            }
        }
        return s;
    }

    private static String substringBetween(String text, String start, String end) {
        return AlbumArtTask.substringBetween(text, 0, start, end);
    }

    /**
     * Returns null for null text or when either marker is missing; the end marker is looked for
     * only after the start marker.
     */
    private static String substringBetween(String text,
        int from, String start, String end) {
        String s = null;
        if (text != null) {
            int startIndex = text.indexOf(start, from);
            if (startIndex >= 0) {
                int contentStart = startIndex + start.length();
                int endIndex = text.indexOf(end, contentStart);
                if (endIndex >= 0) {
                    s = text.substring(contentStart, endIndex);
                }
            }
        }
        return s;
    }
}
