/*
 * Drives the player screen end to end: two ten-second MP3 files are written and registered with
 * MediaLibrary to get numeric library ids. MusicPlayerActivity is then opened the way a song list
 * opens it, on the second row. The test checks several things in turn: the shown tags, the static
 * MusicService.player, the ticker of notification 1100, and the clock after three seconds of
 * looper time. It also checks the lyric and cover views and the play count FavoritesDatabase holds
 * per id. Host.setUp and Host.tearDown bracket the test.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicService;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.MediaLibrary;
import standin.Mp3;

/** The player screen opened, as a song list opens it, on one row of the list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {
    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void playerOpenedOnARowPlaysItShowsItAndCountsThePlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] titles = {"Morning Light", "River Song"};
        String[] artists = {"Anna Vale", "Anna Vale"};
        String[] albums = {"Skyline", "Skyline"};
        int[] ids = new int[2];
        for (int i = 0; i < 2; i++) {
            File mp3 = Mp3.write(new File(Environment.getExternalStorageDirectory(), titles[i] + ".mp3"), 10);
            // The id is the last path segment of the Uri that addSong returns; parseInt throws if
            // that segment is not a plain number.
            ids[i] = Integer.parseInt(MediaLibrary.addSong(app, mp3, titles[i], artists[i], albums[i]).getLastPathSegment());
        }
        // The four arrays are parallel, so index i of each describes the same song; "position" 1
        // picks River Song.
        Intent intent = new Intent(app, MusicPlayerActivity.class).putExtra("_ids", ids).putExtra("_titles", titles)
                .putExtra("_artists", artists).putExtra("_albums", albums).putExtra("position", 1);

        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        // Idling runs the main-looper work queued by the launch, so the assertions below read the
        // screen after the song has loaded.
        shadowMainLooper().idle();

        assertEquals("River Song", text(player, R.id.tvSongName));
        assertEquals("Anna Vale", text(player, R.id.tvArtist));
        assertTrue(MusicService.player.isPlaying());
        // The file was written with length 10, so the total shows as 00:10 in two-digit minutes
        // and seconds.
        assertEquals("00:10", text(player, R.id.TotalTime));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("River Song is Playing", shadowOf(nm).getNotification(1100).tickerText.toString());

        // Advancing the looper clock by 3 s runs the posted progress updates; the seek bar holds
        // milliseconds, so 3000 / 1000 gives 3.
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", text(player, R.id.CurrentTime));
        assertEquals(3, ((SeekBar) player.findViewById(R.id.SeekBar)).getProgress() / 1000);

        // lyrics and cover come from the web
        assertTrue(text(player, R.id.Lyric).startsWith("Down by the river"));
        assertNotNull(((BitmapDrawable) ((ImageView) player.findViewById(R.id.AlbumArt)).getDrawable()).getBitmap());

        FavoritesDatabase db = new FavoritesDatabase(app);
        // Column 2 of the played row is read as the play count; the song that was never played
        // must have no row at all. Both cursors close through try-with-resources before the
        // finally block closes the database.
        try (Cursor played = db.findByPlayId(ids[1]); Cursor other = db.findByPlayId(ids[0])) {
            assertTrue(played.moveToFirst());
            assertTrue(played.getInt(2) >= 1);
            assertEquals(0, other.getCount());
        } finally {
            db.close();
        }
    }

    /**
     * Reads a TextView's current text as a String; the cast fails if the id names another kind of
     * view.
     */
    private static String text(MusicPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
