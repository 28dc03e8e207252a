/*
 * Runs one page of a track search: fetches JSON from the given url, turns each entry of its tracks
 * array into a SongInfo, and keeps in the page field a SearchPage whose nextPageUrl points at the
 * following page or is null after the last. The url must contain ?q=, &limit= and &page= in that
 * order, because the query, page size and page number are cut back out of it. The page field is
 * replaced on each call, so read it after search returns and before the next search.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.text.Html;
import android.text.Spanned;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;

class TrackSearcher {

    public TrackSearcher() {
    }

    /**
     * Holds the page data of the most recent search call, including calls that returned early with
     * an empty list or null.
     */
    SearchPage page;

    // Returns null when the server answers with a status other than 200
    public List search(String url) {
        int i, pageSize, pageNumber;
        String body;
        LinkedList<SongInfo> linkedList = new LinkedList<SongInfo>();
        page = new SearchPage();
        page.searchtype = 3;
        InputStreamReader inputStreamReader = null;
        // A network failure returns the still empty list, so callers see no results rather than an
        // exception.
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection)
            		new URL(url).openConnection();
            httpURLConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            // The connect timeout here is 1.5 s, shorter than the 5 s HttpUtil uses.
            httpURLConnection.setConnectTimeout(1500);
            httpURLConnection.setDoInput(true);

            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStreamReader = new InputStreamReader(
                		httpURLConnection.getInputStream(), "utf-8");
                int bufferSize = 4096;
                StringBuilder sb = new StringBuilder(bufferSize);
                int read = 0;
                char[] buffer = new char[bufferSize];
                while ((read = inputStreamReader.read(buffer, 0, bufferSize)) > 0) {
                    sb.append(buffer, 0, read);
                }
                body = sb.toString();
            } else {
            	return null;
            }
        } catch (IOException exception) {
            return linkedList;
        } finally {
        	closeQuietly(inputStreamReader);
        	closeQuietly(null);
        }
        try {
            JSONObject response = new JSONObject(body);
            JSONArray tracks = response.getJSONArray("tracks");
            // found is the server's total hit count, read as a string and parsed later to decide
            // whether another page exists.
            String found = response.getString("found");
            int count = tracks.length();
            for (i = 0; count > i; ++i) {
                JSONObject track = (JSONObject) tracks.opt(i);
                String title = track.getString("track");
                // Titles without % are URL-decoded and then HTML-unescaped, so a + in them becomes
                // a space; titles with % are only HTML-unescaped.
                if (!title.contains("%")) {
                    title = track.getString("track");
                    title = URLDecoder.decode(title, "UTF-8");
                    CharSequence charSequence = Html.fromHtml(title);
                    title = charSequence.toString();
                } else {
                	title = track.getString("track");
                    Spanned spanned = Html.fromHtml(title);
                    title = spanned.toString();
                }
                String artist = track.getString("artist");
                String file = track.getString("file");
                String size = track.getString("size");
                // getString turns a JSON null into the text null, so such values get fallback
                // labels and a missing file becomes an empty url.
                if (title.equals("null")) {
                    title = "unknown title";
                }
                if (artist.equals("null")) {
                    artist = "unknown artist";
                }
                if (file.equals("null")) {
                    file = "";
                }
                SongInfo info = new SongInfo();
                info.url=(file);
                info.title=(title);
                info.artist=(artist);
                info.album=("unknown album");
                info.source="pr";
                // size must be a numeric string; formatFileSize renders it, so 3145728 becomes
                // 3.00MB.
                info.size=formatFileSize(Long.parseLong(size));
                linkedList.add(info);
            }
            // For a url ending ?q=abc&limit=20&page=2 this gives query abc, pageSize 20 and
            // pageNumber 2; everything after &page= must be the number.
            String query = substringBetween(url, "?q=", "&limit=");
            pageSize = Integer.valueOf(substringBetween(url, "&limit=", "&page"));
            pageNumber = Integer.valueOf(url.substring(url.indexOf("&page=") + "&page=".length()));
            // searchBase is a fixed prefix decoded from Base64, to which the query and paging
            // parameters are appended.
            String searchBase = Base64Decoder.decode("aHR0cDovL3BsZWVyLmNvbS9icm93c2VyLWV4dGVuc2lvbi9zZWFyY2g/cT0=");
            if (pageNumber == 1) {
            	DebugLog.error("TTT", "page==1");
            } else {
            	DebugLog.error("TTT", "page");
            }
            // With pageSize 20 and pageNumber 2, 40 results are covered; if found is 40 or fewer
            // there is no next page, otherwise page 3 is requested.
            if (pageNumber * pageSize >= Integer.valueOf(found)) {
            	page.nextPageUrl = (null);
            } else {
            	page.nextPageUrl = (searchBase + query + "&limit=" + pageSize + "&page=" + (pageNumber + 1));
            }
        } catch (JSONException jsonException) {
			return linkedList;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
			return linkedList;
        }
        page.searchtype = 3;
        return linkedList;
    }

    /**
     * Units step by 1024 and always show two decimals, so 500 becomes 500.00B and 1536 becomes
     * 1.50KB; zero is handled apart because the #.00 pattern would render it as .00.
     */
    private static String formatFileSize(long size) {
        StringBuilder stringBuilder = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (size == 0) {
            stringBuilder.append("0B");
        } else if (size < 1024) {
            stringBuilder.append(decimalFormat.format(size) + "B");
        } else if (size < 1048576) {
            stringBuilder.append(decimalFormat.format((double) size / 1024.0) + "KB");
        } else if (size < 1073741824) {
            stringBuilder.append(decimalFormat.format((double) size / 1048576.0) + "MB");
        } else {
            stringBuilder.append(decimalFormat.format((double) size / 1.073741824E9) + "GB");
        }
        return stringBuilder.toString();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception exception) {
            }
        }
    }

    private static String substringBetween(String text, String start, String end) {
        return substringBetween(text, 0, start, end);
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
