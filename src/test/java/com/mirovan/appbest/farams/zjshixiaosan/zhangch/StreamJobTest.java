/*
 * Follows a search result through Play now to the search player screen. The results screen for
 * "harbour" is built, row 0 is clicked, and button1 of its dialog starts StreamStarterActivitys.
 * That activity must finish itself and start SearchMusicPlayerActivity, which the test builds from
 * the recorded intent. The test then checks the shown tags, PlaybackService.instance playing, the
 * lyric, the clock, seeking, and pause and play swapping their buttons. Each started activity is
 * built by hand from the application's record of started activities.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

/** A search result played with Play now, up to the player screen streaming it. */
@RunWith(RobolectricTestRunner.class)
public class StreamJobTest {
    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void playNowStreamsTheResultInThePlayerScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent search = new Intent(app, SearchResultActivity0.class).putExtra("kw", "harbour");
        SearchResultActivity0 results = Robolectric.buildActivity(SearchResultActivity0.class, search).setup().get();
        shadowMainLooper().idle();
        shadowOf((ListView) results.findViewById(R.id.listResult)).performItemClick(0);
        // button1 in the row's dialog is Play now; the idle lets its start request be recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shadowMainLooper().idle();

        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(StreamStarterActivitys.class.getName(), loading.getComponent().getClassName());
        // Built from the recorded intent, the starter must have finished itself once its queued
        // work has run.
        ActivityController<StreamStarterActivitys> starter =
                Robolectric.buildActivity(StreamStarterActivitys.class, loading).setup();
        shadowMainLooper().idle();
        assertTrue(starter.get().isFinishing());
        // The starter is taken through pause, stop and destroy before the next start is read,
        // which must be the search player screen.
        starter.pause().stop().destroy();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchMusicPlayerActivity.class.getName(), open.getComponent().getClassName());
        SearchMusicPlayerActivity player = Robolectric.buildActivity(SearchMusicPlayerActivity.class, open).setup().get();
        shadowMainLooper().idle();

        assertEquals("Love on the Harbour", text(player, R.id.SongName_search));
        assertEquals("Mira Kessel", text(player, R.id.tvArtist_search));
        assertTrue(PlaybackService.instance.isPlaying());
        // Times here show unpadded minutes, so the 6-second stream's total is "0:06", not "00:06".
        assertEquals("0:06", text(player, R.id.TotalTime_search));
        assertTrue(text(player, R.id.Lyric_search).contains("The boats come home at nine"));
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", text(player, R.id.CurrentTime_search));

        SeekBar bar = player.findViewById(R.id.SeekBar_search);
        // The bar value is not milliseconds: 750 ms plus one second of play would show 0:01, yet
        // the screen must show 0:05.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 750, true);
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals("0:05", text(player, R.id.CurrentTime_search));

        // Pause hides its own button and shows Play. Play must restart the stream and bring the
        // Pause button back.
        player.findViewById(R.id.btn_pause_search).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play_search).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btn_pause_search).getVisibility());
        player.findViewById(R.id.btn_play_search).performClick();
        assertTrue(PlaybackService.instance.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_pause_search).getVisibility());
    }

    private static String text(SearchMusicPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
