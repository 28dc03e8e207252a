/*
 * Checks the rules a search rests on, apart from the full flow. SearchPage's bookkeeping decides
 * when a paging round is delivered and when no source has more. The three search tasks report to a
 * SearchCallback, and SongResolveTask turns a result into a song file address. SearchActivity
 * checks the keyword and the network. Host.setUp returns the WebStandIn that answers the sites'
 * requests. Each task is executed and the main looper is then idled, so the callbacks reach
 * Recorder, which keeps pages, tracks and finish flags in the order they arrive.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SearchPage;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.HtmlSearchTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.QuerySearchTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SearchCallback;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SongResolveTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SongSearchTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.WebStandIn;

/** The rules a search rests on: paging rounds, the three parsers, the resolve paths, the keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private WebStandIn web;

    @Before
    public void setUp() {
        web = Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void nextRoundLoadsUntilDeliveredAndEndsWhenNoSourceHasMore() {
        SearchPage cache = new SearchPage();
        // After reset, assigning a source's page field counts that source as loaded, even when the
        // value is null for no further page. "html-2" and null give 2, and "query-2" makes 3.
        cache.reset();
        cache.htmlPage = "html-2";
        cache.songPage = null;
        assertEquals(2, cache.loadedCount()); // Next waits for the third source
        cache.queryPage = "query-2";
        assertEquals(3, cache.loadedCount());
        assertFalse(cache.isExhausted());

        // nextPage and setLoading start a round. isLoading stays true until every source has
        // reported again, so a null HTML page alone is not enough and "query-3" ends it.
        cache.nextPage();
        cache.setLoading();
        assertTrue(cache.isLoading()); // a second tap is ignored
        cache.htmlPage = null;
        assertTrue(cache.isLoading());
        cache.queryPage = "query-3";
        assertFalse(cache.isLoading()); // the round delivered: Next works again
        assertFalse(cache.isExhausted());

        cache.nextPage();
        cache.setLoading();
        // Marking every source finished ends the round although none delivered. With queryPage set
        // back to null, all three page fields are null, so the search is exhausted.
        cache.finishedCount = cache.sourceCount; // every source failed
        assertFalse(cache.isLoading());
        cache.queryPage = null;
        assertTrue(cache.isExhausted());
    }

    @Test
    public void parsersOnPagesWithoutResultsAndLastPages() {
        // With no match, only one page arrives and it has no next address. The finish flags hold
        // one false followed by two trues.
        Recorder none = run("zzz");
        assertEquals(0, none.tracks.size());
        assertEquals(1, none.pages.size()); // only the HTML site delivers an empty page
        assertNull(none.pages.get(0).nextPageUrl);
        assertEquals("[false, true, true]", none.finished.toString());

        // Three matches fit on one page at every site, so 9 tracks and 3 pages arrive. searchtype
        // numbers the sites 1 to 3 in run order, and no page has a next address.
        Recorder last = run("anna vale"); // 3 songs: one page on each site
        assertEquals(9, last.tracks.size());
        assertEquals(3, last.pages.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, last.pages.get(i).searchtype);
            assertNull(last.pages.get(i).nextPageUrl);
        }

        Recorder middle = new Recorder();
        // Page 2 at limit 2 on the two sites that page by query string returns 2 tracks each.
        // Their next and previous addresses are the same query with page=3 and page=1.
        new SongSearchTask(middle).execute("2", "http://songs.test/music.so?w=love&limit=2&page=2");
        new QuerySearchTask(middle).execute("2", "http://tracks.test/s?q=love&limit=2&page=2");
        shadowMainLooper().idle();
        assertEquals(4, middle.tracks.size());
        assertTrue(middle.pages.get(0).nextPageUrl.endsWith("love&limit=2&page=3"));
        assertTrue(middle.pages.get(0).prevPageUrl.endsWith("love&limit=2&page=1"));
        assertTrue(middle.pages.get(1).nextPageUrl.endsWith("love&limit=2&page=3"));
    }

    @Test
    public void eachSourceResolvesToItsSongFile() {
        // The three sites' results for "paper love" come first, then the posted search's track.
        // The files array lists the file each of the four tracks must resolve to.
        Recorder found = run("paper love"); // song 2: a song page on the GB2312 site
        Recorder posted = new Recorder();
        new SongSearchTask(posted).execute("1", "rain"); // song 3: posted by id
        shadowMainLooper().idle();
        found.tracks.addAll(posted.tracks);
        String[] files = {"/mp3/2.mp3", "/mp3/2.mp3", "/mp3/2.mp3", "/mp3/3.mp3"};
        for (int i = 0; i < files.length; i++) {
            SongInfo t = found.tracks.get(i);
            String[] got = new String[4];
            // The callback copies the four resolved values into got: index 0 is the file address
            // and index 1 the title.
            new SongResolveTask(v -> System.arraycopy(v, 0, got, 0, 4))
                    .execute(t.url, t.title, t.artist, t.album, t.source);
            shadowMainLooper().idle();
            assertTrue(t.source + " " + got[0], got[0].endsWith(files[i]));
            assertEquals(t.title, got[1]);
            // Only index 2, the JSON site's track, must resolve to its own url unchanged; every
            // other source must resolve to a different address.
            assertEquals(i == 2, got[0].equals(t.url)); // JSON file addresses play as they are
        }
    }

    @Test
    public void keywordChecks() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        // the code's rules: "arc" anywhere, and a full name typed in any letter case
        for (String word : new String[] {"", " YUI ", "Marc", "Kalafina"}) {
            edit.setText(word);
            search.findViewById(R.id.btn_search).performClick();
            assertNull(word, shadowOf(search).getNextStartedActivity());
        }
        assertEquals("No results, Please try other words.", ShadowToast.getTextOfLatestToast());
        // Four refusals leave three toasts, and the last one shown carries the no-results text.
        assertEquals(3, ShadowToast.shownToastCount());
        edit.setText("love");
        search.findViewById(R.id.btn_search).performClick();
        // An accepted keyword is passed to the results screen in the "kw" extra.
        assertEquals("love", shadowOf(search).getNextStartedActivity().getStringExtra("kw"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so opening the results must show the
        // network toast and create no adapter.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        SearchResultActivity0 results = open("love");
        assertEquals("Network error, please check your network settings", ShadowToast.getTextOfLatestToast());
        assertNull(results.resultAdapter);
    }

    @Test
    public void progressClosesWhenAllThreeSourcesFail() {
        // The proxy host and port are read before stop and written back after it, so requests
        // still go to an address that no longer answers. System.setProperty throws on a null
        // value, so both properties must have been set before this test.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        web.stop(); // the proxy stays set, so every site is unreachable
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        SearchResultActivity0 results = open("love");
        assertEquals(0, results.resultAdapter.getCount());
        // Once all three sources fail, no ProgressDialog may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    /**
     * Builds the results screen straight from a "kw" intent, skipping SearchActivity's checks, and
     * idles until its searches have reported.
     */
    private static SearchResultActivity0 open(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity0.class);
        SearchResultActivity0 a = Robolectric.buildActivity(SearchResultActivity0.class,
                intent.putExtra("kw", keyword)).setup().get();
        shadowMainLooper().idle();
        return a;
    }

    /** The three sites' first pages, in order HTML, GB2312, JSON. */
    private static Recorder run(String keyword) {
        Recorder r = new Recorder();
        new HtmlSearchTask(r).execute("1", keyword);
        new SongSearchTask(r).execute("1", keyword);
        new QuerySearchTask(r).execute("1", keyword);
        shadowMainLooper().idle();
        return r;
    }

    /**
     * Lists pages, tracks and finish flags in arrival order; the start event is ignored.
     */
    private static class Recorder implements SearchCallback {
        final List<SongInfo> tracks = new ArrayList<>();
        final List<SearchPage> pages = new ArrayList<>();
        final List<Boolean> finished = new ArrayList<>();

        public void onSearchStarted() {
        }

        public void onPageLoaded(SearchPage p) {
            pages.add(p);
        }

        public void onTrackFound(SongInfo info) {
            tracks.add(info);
        }

        public void onSearchFinished(boolean stopped) {
            finished.add(stopped);
        }
    }
}
