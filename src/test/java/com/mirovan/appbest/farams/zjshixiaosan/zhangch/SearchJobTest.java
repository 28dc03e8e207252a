/*
 * Follows the search flow across three activities: Home's search button, SearchActivity with the
 * keyword "love", and SearchResultActivity0. Started activities are only recorded, so each next
 * screen is built by hand from getNextStartedActivity. On the results screen the test checks the
 * merged rows of the three sources in the SearchResultAdapter, the row views, and Next loading
 * page 2 and hiding the footer. Finally it clicks a row and presses button3 in its dialog, which
 * must send a chooser whose text carries the song's title and url.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.HtmlSearchTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

/** Home, Search, a keyword: rows of all three sites, Next for page 2, and a row shared. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void keywordShowsRowsOfAllSourcesAndNextLoadsPageTwo() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("love");
        search.findViewById(R.id.btn_search).performClick();
        SearchResultActivity0 results = Robolectric.buildActivity(SearchResultActivity0.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        shadowMainLooper().idle();

        // 5 songs match: the HTML site pages by 3, the other two send limit 30
        ListView list = (ListView) results.findViewById(R.id.listResult);
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        // The first page holds 3 rows from the HTML site and 5 from each of the other two, 13 in
        // all.
        assertEquals(3 + 5 + 5, adapter.getCount());
        Set<String> sources = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's source is collected; the set must be exactly the three source names, none
            // missing and none extra.
            sources.add(adapter.getSongAt(i).source);
        }
        assertEquals(new HashSet<>(Arrays.asList(HtmlSearchTask.sourceName, "sougou", "pr")), sources);
        // A null convertView makes the adapter inflate a fresh row. RowNo is one-based with a dot:
        // position 0 shows "1." and position 12 shows "13.". The first row has no album, so it
        // shows the UNKNOWN_ALBUM string.
        View row = adapter.getView(0, null, list);
        assertEquals("1.", text(row, R.id.RowNo));
        assertEquals("Love on the Harbour", text(row, R.id.Song));
        assertEquals("Mira Kessel", text(row, R.id.Artist));
        assertEquals(results.getString(R.string.UNKNOWN_ALBUM), text(row, R.id.Album));
        row = adapter.getView(12, null, list);
        assertEquals("13.", text(row, R.id.RowNo));
        assertEquals("Lovelight", text(row, R.id.Song));
        assertTrue(text(row, R.id.Size).endsWith("KB"));
        View footer = results.findViewById(R.id.FooterBar);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Only the HTML site has a second page: 5 matches at 3 per page leave 2. So the count goes
        // from 13 to 15, and the new rows are appended at positions 13 and 14.
        results.findViewById(R.id.NextBtn).performClick();
        shadowMainLooper().idle();
        assertEquals(15, adapter.getCount());
        assertEquals("Endless Love Song", adapter.getSongAt(13).title);
        assertEquals("Lovelight", adapter.getSongAt(14).title);
        assertEquals(View.GONE, footer.getVisibility()); // no site has a page 3

        SongInfo shared = adapter.getSongAt(14);
        // Clicking row 14 opens a dialog; button3 in it shares that row, and the chooser's inner
        // intent must carry its title and url.
        shadowOf(list).performItemClick(14);
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Lovelight") && body.contains(shared.url));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
