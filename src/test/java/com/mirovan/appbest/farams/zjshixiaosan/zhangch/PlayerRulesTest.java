/*
 * Checks the player screen's rules: next, previous, end of song, repeat, shuffle, missing tags,
 * GBK tags, missing files, seeking, pausing, phone calls and sharing. These rules rest on state
 * that outlives one screen: MusicService.player, the "userState" preferences holding loop_flag and
 * random_flag, and the static MusicPlayerActivity.shuffleCount and shuffleHistory. Each test
 * builds 5-second songs with open, which writes files, registers them and launches the activity on
 * a chosen row. The test then drives the screen with click and looper time. title and artist read
 * the screen, and playing reads what notification 1100 announces. setUp zeroes shuffleCount
 * because a static field is not reset when a test's activity goes away.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicService;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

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
import standin.ServiceHost;

/** Next, previous, repeat, shuffle, seek, pause, calls and share on the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private Application app;
    /**
     * Library ids of the songs open wrote, in row order; the share test compares the shared Uri
     * with them.
     */
    private int[] ids;
    /**
     * The activity built by open; click, title and artist all read from it, so open must run first
     * in every test.
     */
    private MusicPlayerActivity player;

    @Before
    public void setUp() {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        MusicPlayerActivity.shuffleCount = 0;
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Songs "Song 0".."Song n-1", 5 s each; the player opens on the given row. */
    private void open(int songs, int row) throws Exception {
        String[] titles = new String[songs];
        String[] artists = new String[songs];
        String[] albums = new String[songs];
        for (int i = 0; i < songs; i++) {
            titles[i] = "Song " + i;
            artists[i] = "Band";
            albums[i] = "Album";
        }
        open(titles, artists, albums, row);
    }

    /** Songs with these tags, 5 s each; the player opens on the given row. */
    private void open(String[] titles, String[] artists, String[] albums, int row) throws Exception {
        // Files are named by row index, so "1.mp3" is row 1's file and
        // aSongWhoseFileIsGoneIsSkipped can delete it. The library always records "Band" and
        // "Album", so only the intent extras carry the null or GBK tags the tests vary.
        int songs = titles.length;
        ids = new int[songs];
        for (int i = 0; i < songs; i++) {
            File mp3 = Mp3.write(new File(Environment.getExternalStorageDirectory(), i + ".mp3"), 5);
            ids[i] = Integer.parseInt(MediaLibrary.addSong(app, mp3, titles[i], "Band", "Album").getLastPathSegment());
        }
        Intent intent = new Intent(app, MusicPlayerActivity.class).putExtra("_ids", ids).putExtra("_titles", titles)
                .putExtra("_artists", artists).putExtra("_albums", albums).putExtra("position", row);
        player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        // Idles so the launch's queued work, including starting playback, is done before open
        // returns.
        shadowMainLooper().idle();
    }

    /**
     * Idling after each click lets the work posted by the press finish, so the next assertion sees
     * its result.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        shadowMainLooper().idle();
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.tvSongName)).getText().toString();
    }

    private String artist() {
        return ((TextView) player.findViewById(R.id.tvArtist)).getText().toString();
    }

    /** The text as the library reads a tag written in GBK: each byte taken as a Latin-1 character. */
    private static String gbkTag(String text) throws Exception {
        // ISO-8859-1 maps every byte value to one character, so no byte is lost. The screen must
        // turn the text back into the original to pass.
        return new String(text.getBytes("GBK"), "ISO-8859-1");
    }

    /** The song the service announces in its notification, while it plays. */
    private String playing() {
        // The playing check runs first, so any test that reads the announced song also fails when
        // playback has stopped; the " is Playing" suffix is stripped to leave the title.
        assertTrue(MusicService.player.isPlaying());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1100).tickerText.toString().replace(" is Playing", "");
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the player keeps loop_flag and random_flag in this file.
        return app.getSharedPreferences("userState", 0);
    }

    @Test
    public void nextPreviousAndTheSongsEndWrapAroundTheList() throws Exception {
        // Opening on the last row of three makes Next wrap to row 0 and Previous wrap back to row
        // 2. Six seconds outlast the 5-second song, so its end moves on and wraps to Song 0 again.
        open(3, 2);
        click(R.id.btn_next);
        assertEquals("Song 0", title());
        assertEquals("Song 0", playing());
        click(R.id.btn_prev);
        assertEquals("Song 2", title());
        assertEquals("Song 2", playing());
        shadowMainLooper().idleFor(Duration.ofSeconds(6));
        assertEquals("Song 0", title());
        assertEquals("Song 0", playing());
    }

    @Test
    public void afterSkipsTheSongsEndIsHandledOnce() throws Exception {
        open(3, 0);
        click(R.id.btn_next);
        click(R.id.btn_next);
        // Clearing the starts recorded by the two skips leaves only those the song's end causes;
        // Song 2 ends and wraps to Song 0.
        shadowOf(app).clearStartedServices();
        shadowMainLooper().idleFor(Duration.ofSeconds(6));
        assertEquals("Song 0", title());
        // one request to show the new song, one to play it
        int requests = 0;
        // Each call removes one recorded start and returns null once none remain, so the loop
        // counts them.
        while (shadowOf(app).getNextStartedService() != null) {
            requests++;
        }
        assertEquals(2, requests);
    }

    @Test
    public void repeatOneIsKeptInPrefsAndReplaysTheSameSong() throws Exception {
        open(3, 1);
        click(R.id.btn_repeat);
        // The read uses a default of 2 so that a missing key fails; one press must store 1.
        assertEquals(1, prefs().getInt("loop_flag", 2));
        // With loop_flag 1, Next replays the current song instead of moving on, and so does the
        // song's end after 6 s.
        click(R.id.btn_next);
        assertEquals("Song 1", title());
        assertEquals("Song 1", playing());
        shadowMainLooper().idleFor(Duration.ofSeconds(6));
        assertEquals("Song 1", playing());
        click(R.id.btn_repeat);
        // The second press stores 2, read with default 1 so a missing key fails; Next then moves
        // on to Song 2.
        assertEquals(2, prefs().getInt("loop_flag", 1));
        click(R.id.btn_next);
        assertEquals("Song 2", playing());
    }

    @Test
    public void shuffleIsKeptInPrefsAndPlaysEverySongBeforeARepeat() throws Exception {
        // Four songs and three Next presses: four distinct titles mean no song came twice before
        // each had played. Every press also checks that the screen and the notification agree.
        open(4, 0);
        click(R.id.btn_shuffle);
        assertTrue(prefs().getBoolean("random_flag", false));
        Set<String> heard = new HashSet<>();
        heard.add(title());
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_next);
            assertEquals(title(), playing());
            heard.add(title());
        }
        assertEquals(4, heard.size());
        click(R.id.btn_shuffle);
        assertFalse(prefs().getBoolean("random_flag", true));
    }

    @Test
    public void shuffleKeptFromBeforeMovesOnFromALaterRow() throws Exception {
        // random_flag is stored before open, so the activity starts in shuffle mode from prefs.
        // With two songs on row 1, the only other song is Song 0.
        prefs().edit().putBoolean("random_flag", true).commit();
        open(2, 1);
        // A press that never ends is freed after 5 s by clearing the history, and the case fails.
        AtomicBoolean stuck = new AtomicBoolean();
        // The watcher sleeps 5 s. The interrupt after the click ends that sleep through the empty
        // catch, so stuck stays false whenever the press returns in time.
        Thread watch = new Thread(() -> {
            try {
                Thread.sleep(5000);
                stuck.set(true);
                Arrays.fill(MusicPlayerActivity.shuffleHistory, -1);
            } catch (InterruptedException pressEnded) {
            }
        });
        watch.start();
        click(R.id.btn_next);
        watch.interrupt();
        assertFalse("the press never ended", stuck.get());
        assertEquals("Song 0", title());
        assertEquals("Song 0", playing());
        click(R.id.btn_prev);
        assertEquals("Song 1", title());
        assertEquals("Song 1", playing());
    }

    @Test
    public void aSongWithoutArtistOrAlbumIsPlayedWhenSkippedToOrReached() throws Exception {
        // Song 1 has no artist and is shown as "unknown"; Song 2 has neither artist nor album and
        // must still play when the end of Song 1 reaches it.
        open(new String[] {"Song 0", "Song 1", "Song 2"}, new String[] {"Band", null, null},
                new String[] {"Album", "Album", null}, 0);
        click(R.id.btn_next);
        assertEquals("Song 1", title());
        assertEquals("unknown", artist());
        assertEquals("Song 1", playing());
        shadowMainLooper().idleFor(Duration.ofSeconds(6));
        assertEquals("Song 2", title());
        assertEquals("Song 2", playing());
    }

    @Test
    public void aGbkTagIsShownTheSameOnEachVisit() throws Exception {
        open(new String[] {"Song 0", gbkTag("Pokémon Theme")}, new String[] {"Band", gbkTag("Renée")},
                new String[] {"Album", "Album"}, 0);
        // With two songs, the second Next wraps back to Song 0, so each pass lands on the GBK row
        // afresh and both visits must show the same text.
        for (int visit = 0; visit < 2; visit++) {
            click(R.id.btn_next);
            assertEquals("Pokémon Theme", title());
            assertEquals("Renée", artist());
            click(R.id.btn_next);
        }
    }

    @Test
    public void aGbkTagIsAnnouncedTheSameEachTimeItPlays() throws Exception {
        open(new String[] {gbkTag("Pokémon Theme")}, new String[] {"Band"}, new String[] {"Album"}, 0);
        assertEquals("Pokémon Theme", playing());
        // Pause then Play restarts playback, and the rebuilt notification must carry the same
        // title as the first announcement.
        click(R.id.btn_pause);
        click(R.id.btn_play);
        assertEquals("Pokémon Theme", playing());
    }

    @Test
    public void aSongWhoseFileIsGoneIsSkipped() throws Exception {
        open(3, 0);
        // The delete must succeed so that row 1 really has no file; Next from row 0 must then pass
        // over it to Song 2.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "1.mp3").delete());
        click(R.id.btn_next);
        assertEquals("Song 2", title());
        assertEquals("Song 2", playing());
    }

    @Test
    public void seekingMovesPlaybackAndPauseStopsTheClock() throws Exception {
        open(1, 0);
        SeekBar bar = player.findViewById(R.id.SeekBar);
        // Calling the listener with fromUser true acts as a user drag to 3000 ms without touch
        // events; the idle lets the seek reach the player.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        shadowMainLooper().idle();
        assertTrue(MusicService.player.getCurrentPosition() >= 3000);

        click(R.id.btn_pause);
        assertFalse(MusicService.player.isPlaying());
        // While paused, one more second must leave CurrentTime unchanged; after Play, one second
        // must change it.
        String stopped = ((TextView) player.findViewById(R.id.CurrentTime)).getText().toString();
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, ((TextView) player.findViewById(R.id.CurrentTime)).getText().toString());
        click(R.id.btn_play);
        assertTrue(MusicService.player.isPlaying());
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertNotEquals(stopped, ((TextView) player.findViewById(R.id.CurrentTime)).getText().toString());
    }

    @Test
    public void aCallPausesTheSongAndItsEndPlaysOn() throws Exception {
        open(1, 0);
        // ServiceHost.running gives the running MusicService. The call states are set on that
        // service's TelephonyManager: ringing then off-hook must pause, and back to idle must
        // resume.
        MusicService service = ServiceHost.running(MusicService.class);
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(MusicService.player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MusicService.player.isPlaying());
    }

    @Test
    public void shareSendsTheSongOnScreen() throws Exception {
        // Starting on row 0 and pressing Next puts row 1 on screen. The chooser must wrap an
        // ACTION_SEND whose stream Uri ends in ids[1] and whose text quotes "Song 1".
        open(2, 0);
        click(R.id.btn_next);
        click(R.id.songs_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(String.valueOf(ids[1]), stream.getLastPathSegment());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"Song 1\""));
    }
}
