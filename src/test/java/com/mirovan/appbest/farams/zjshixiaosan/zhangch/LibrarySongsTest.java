/*
 * Drives the library screens through Robolectric as a user would and checks the results outside
 * the UI: started intents and their extras, media store rows, the favourites database, system
 * default ringtones and files on disk. setUp writes three MP3 files and adds each to the media
 * library, keeping its media id and file by index so tests can match them against rows shown
 * newest first. Each test opens a screen (usually from a Library home row), taps a song row to get
 * its dialog and clicks one of its buttons. The helpers open, songs, tap, titles and clicks are
 * shared by all tests, and Host.setUp and Host.tearDown bracket each one.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.MediaLibrary;
import standin.Mp3;

/** Library home, All Songs and Artists, driven like a user. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySongsTest {
    /**
     * Application context used for media store queries, ringtone defaults and the favourites
     * database.
     */
    private Context app;
    /**
     * Media row id of song i, with index 0 for A, 1 for B and 2 for C; the tests compare these
     * with int array extras, so they are kept as int.
     */
    private final int[] ids = new int[3];
    /**
     * File written for song i; the delete test checks that files[1] is gone afterwards.
     */
    private final File[] files = new File[3];

    /** Songs A, B, C (ids ascending); All Songs lists them newest first: C, B, A. */
    @Before
    public void setUp() throws Exception {
        // Runs before any file or media row is made.
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // Ann has two songs (A and C) and O'Neil one (B), which the Artists test relies on; O'Neil
        // also carries a quote character into the titles and queries.
        String[] artists = {"Ann", "O'Neil", "Ann"};
        for (int i = 0; i < 3; i++) {
            // 'A' + i gives the titles "A", "B" and "C".
            String title = String.valueOf((char) ('A' + i));
            files[i] = Mp3.write(new File(Environment.getExternalStorageDirectory(), title + ".mp3"), 2);
            // addSong returns a content Uri whose last segment is the new row's id; it is parsed
            // as long and then narrowed to int.
            ids[i] = (int) Long.parseLong(
                    MediaLibrary.addSong(app, files[i], title, artists[i], "Rec").getLastPathSegment());
        }
    }

    @After
    public void tearDown() {
        // Paired with Host.setUp so each test starts from the same host state.
        Host.tearDown();
    }

    /** Opens a library row from the Library home and returns the screen it started. */
    private static <T extends Activity> T open(int row, Class<T> screen) {
        // setupActivity takes the home through create, start and resume, so its list adapter is
        // filled before the click.
        LibraryActivity home = Robolectric.setupActivity(LibraryActivity.class);
        ListView list = home.findViewById(R.id.lv_library);
        // The row index is passed as both position and id, since the home list is chosen by
        // position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(home).getNextStartedActivity();
        // Fails the test at once if the row started some other screen.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The target is built from the started intent, so it sees the same extras the app passed.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Chooses the list view id by screen class; any activity that is neither a song list nor an
     * artist list is read as My Favorites.
     */
    private static ListView songs(Activity a) {
        return a.findViewById(a instanceof SongListActivity ? R.id.lv_song
                : a instanceof ArtistListActivity ? R.id.lv_artist_list : R.id.lv_favorite);
    }

    /** Taps a song row and returns its dialog. */
    private static Dialog tap(ListView list, int position) {
        // The adapter's own item id is passed, so screens that look a song up by id get its media
        // row id rather than its row index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // The song dialog is the latest dialog shown by the click.
        return ShadowDialog.getLatestDialog();
    }

    private static String[] titles(ListView list) {
        String[] t = new String[list.getAdapter().getCount()];
        for (int i = 0; i < t.length; i++) {
            // Each row is a fresh view from getView with no view to recycle, so the text reflects
            // the adapter's current data.
            t[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
        }
        return t;
    }

    /**
     * Returns the third column of the single play record for this id; with no record it returns 0
     * and with two it returns -2, so a duplicate record fails the click assertions instead of
     * passing.
     */
    private int clicks(int id) {
        // A new database handle is opened and closed on each call so the test reads what the
        // screen wrote.
        FavoritesDatabase db = new FavoritesDatabase(app);
        Cursor c = db.findByPlayId(id);
        int n = c.getCount() == 1 && c.moveToFirst() ? c.getInt(2) : -c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void playNowOpensThePlayerOnTheTappedSong() {
        // Home row 0 opens All Songs.
        SongListActivity screen = open(0, SongListActivity.class);
        assertArrayEquals(new String[] {"C", "B", "A"}, titles(songs(screen)));
        // Row 1 of the C, B, A list is B; button1 is Play now.
        tap(songs(screen), 1).findViewById(R.id.button1).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the whole list's ids in display order, not just the tapped song.
        assertArrayEquals(new int[] {ids[2], ids[1], ids[0]}, play.getIntArrayExtra("_ids"));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, play).setup().get();
        // Title and artist both belong to B, so the player starts on the tapped row.
        assertEquals("B", ((TextView) player.findViewById(R.id.tvSongName)).getText().toString());
        assertEquals("O'Neil", ((TextView) player.findViewById(R.id.tvArtist)).getText().toString());
    }

    @Test
    public void eachPlayNowAddsOneClickToTheSongsOnePlayRecord() {
        SongListActivity screen = open(0, SongListActivity.class);
        // Row 2 is A, whose id is ids[0].
        tap(songs(screen), 2).findViewById(R.id.button1).performClick();
        assertEquals(1, clicks(ids[0]));
        tap(songs(screen), 2).findViewById(R.id.button1).performClick();
        assertEquals(2, clicks(ids[0]));
        // B was never played, so it has no record and clicks returns 0.
        assertEquals(0, clicks(ids[1]));
    }

    @Test
    public void playAllOpensThePlayerOnTheWholeList() {
        SongListActivity screen = open(0, SongListActivity.class);
        // A RoboMenuItem with the PLAYALL id is passed straight to onOptionsItemSelected, with no
        // menu inflation.
        MenuItem item = new RoboMenuItem(R.id.PLAYALL);
        screen.onOptionsItemSelected(item);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(new String[] {"C", "B", "A"}, play.getStringArrayExtra("_titles"));
        // Play all starts at the top of the list.
        assertEquals(0, play.getIntExtra("position", -1));
    }

    /** Adding B then A: the second lookup must go by A's id, not by its row. */
    @Test
    public void favouritesShowInMyFavoritesAndCanBeRemoved() {
        SongListActivity screen = open(0, SongListActivity.class);
        // Row 2 is A and row 1 is B, so A is added first and B second.
        for (int row : new int[] {2, 1}) {
            Dialog d = tap(songs(screen), row);
            assertEquals("Add to My Favorites", ((Button) d.findViewById(R.id.button2)).getText().toString());
            d.findViewById(R.id.button2).performClick();
            // The checkbox in a freshly made row view shows the song as a favourite straight after
            // the click.
            assertTrue(((CheckBox) songs(screen).getAdapter().getView(row, null, songs(screen))
                    .findViewById(R.id.favorite)).isChecked());
        }
        // Home row 3 opens My Favorites, which is expected to list B before A.
        assertArrayEquals(new String[] {"B", "A"}, titles(songs(open(3, MyFavoritiesActivity.class))));

        // Row 1 is B, which is now a favourite, so its dialog offers removal.
        Dialog d = tap(songs(screen), 1);
        assertEquals("Remove from My Favorites", ((Button) d.findViewById(R.id.button2)).getText().toString());
        d.findViewById(R.id.button2).performClick();
        // B is gone from My Favorites and A remains.
        assertArrayEquals(new String[] {"A"}, titles(songs(open(3, MyFavoritiesActivity.class))));
    }

    @Test
    public void artistsShowTheirSongCountsAndOpenTheirSongs() {
        // Home row 1 opens Artists.
        ArtistsActivity artists = open(1, ArtistsActivity.class);
        ListView list = artists.findViewById(R.id.lv_artist);
        // Three songs but two rows, since Ann's two songs share one row.
        assertEquals(2, list.getAdapter().getCount());
        String[] shown = new String[2];
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            shown[i] = ((TextView) row.findViewById(R.id.artist_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.artist_count)).getText();
        }
        // The count reads "songs" for two and "song" for one.
        assertArrayEquals(new String[] {"Ann 2 songs", "O'Neil 1 song"}, shown);

        Intent[] opened = new Intent[2];
        for (int i = 0; i < 2; i++) {
            // Each artist row is clicked in turn and the intent it started is kept by row index.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            opened[i] = shadowOf(artists).getNextStartedActivity();
        }
        Intent ann = opened[0];
        Intent oneil = opened[1];
        // O'Neil's list holds only B.
        assertArrayEquals(new String[] {"B"},
                titles(songs(Robolectric.buildActivity(ArtistListActivity.class, oneil).setup().get())));
        ArtistListActivity annSongs = Robolectric.buildActivity(ArtistListActivity.class, ann).setup().get();
        // Ann's songs come out as A then C here, not newest first as in All Songs.
        assertArrayEquals(new String[] {"A", "C"}, titles(songs(annSongs)));

        // Row 1 of Ann's list is C.
        tap(songs(annSongs), 1).findViewById(R.id.button1).performClick();
        Intent play = shadowOf(annSongs).getNextStartedActivity();
        // The player gets only this artist's ids, A then C, and position 1 points at C.
        assertArrayEquals(new int[] {ids[0], ids[2]}, play.getIntArrayExtra("_ids"));
        assertEquals(1, play.getIntExtra("position", -1));
    }

    @Test
    public void deleteAfterYesRemovesFileAndMediaRowAndReloads() {
        SongListActivity screen = open(0, SongListActivity.class);
        // Row 1 is B; button3 asks for confirmation before deleting.
        tap(songs(screen), 1).findViewById(R.id.button3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, so the delete and reload are done before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files[1].exists());
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_id=?", new String[] {String.valueOf(ids[1])}, null);
        assertEquals(0, c.getCount());
        c.close();
        // The list is reloaded without B.
        assertArrayEquals(new String[] {"C", "A"}, titles(songs(screen)));
    }

    @Test
    public void setAsChangesTheMediaRowFlagsAndTheSystemDefault() {
        SongListActivity screen = open(0, SongListActivity.class);
        // types and flags are indexed by the same choice: ringtone, notification, alarm.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {"is_ringtone", "is_notification", "is_alarm"};
        for (int choice = 0; choice < 3; choice++) {
            // Choice 0 taps row 2 (A), choice 1 row 1 (B), choice 2 row 0 (C), so ids[choice] is
            // the song being set.
            tap(songs(screen), 2 - choice).findViewById(R.id.button4).performClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // The menu's item order matches the types array, as the default checked next shows.
            shadowOf(menu).clickOnItem(choice);
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, types[choice]);
            assertEquals(String.valueOf(ids[choice]), set.getLastPathSegment());
            Cursor c = app.getContentResolver().query(set, flags, null, null, null);
            assertTrue(c.moveToFirst());
            for (int f = 0; f < 3; f++) {
                // Only the chosen type's flag is 1 on that song's row; the other two stay 0.
                assertEquals(flags[f], f == choice ? 1 : 0, c.getInt(f));
            }
            c.close();
        }
    }

    @Test
    public void editTagsAndMakeARingOpenOnTheTappedSong() {
        SongListActivity screen = open(0, SongListActivity.class);
        // Row 1 is B; button5 opens the tag editor.
        tap(songs(screen), 1).findViewById(R.id.button5).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the song's content uri as a string extra plus its row position.
        assertEquals(String.valueOf(ids[1]), Uri.parse(edit.getStringExtra("uri")).getLastPathSegment());
        assertEquals(1, edit.getIntExtra("position", -1));

        // Row 2 is A; button6 opens the ring editor with the file path as the intent data.
        tap(songs(screen), 2).findViewById(R.id.button6).performClick();
        Intent ring = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(files[0].getPath(), ring.getData().toString());
    }

    @Test
    public void aResumeReloadsTheSongsAndClosesTheCursorItReplaces() {
        // All Songs is built directly, without an intent from the home screen.
        ActivityController<SongListActivity> screen = Robolectric.buildActivity(SongListActivity.class).setup();
        // Keeps the first cursor so the test can check that it gets closed.
        Cursor shown = ((CursorAdapter) songs(screen.get()).getAdapter()).getCursor();
        // Pause then resume reloads the list.
        screen.pause().resume();
        // The cursor that was replaced is closed, not left open.
        assertTrue(shown.isClosed());
        assertArrayEquals(new String[] {"C", "B", "A"}, titles(songs(screen.get())));
    }

    /** A file scanned twice has two media rows, so none can be made the default: the old one stays. */
    @Test
    public void setAsOnASongWithTwoMediaRowsKeepsTheDefaultAndShowsNoSuccess() {
        // Adds a second media row for A's file; since All Songs lists newest first, row 0 is that
        // second row.
        MediaLibrary.addSong(app, files[0], "A", "Ann", "Rec");
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // B's content uri, built by hand as the default to keep.
        Uri before = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + ids[1]);
        SongListActivity screen = open(0, SongListActivity.class);
        for (int choice = 0; choice < 3; choice++) {
            // The default is set to B before each choice, so every attempt starts from the same
            // value.
            RingtoneManager.setActualDefaultRingtoneUri(app, types[choice], before);
            tap(songs(screen), 0).findViewById(R.id.button4).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, types[choice]));
        }
        // No toast was shown on any of the three attempts.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
