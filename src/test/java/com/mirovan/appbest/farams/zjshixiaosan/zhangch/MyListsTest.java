/*
 * Drives All Played, My Favorites, My Downloads and the tag editor through Robolectric and checks
 * the files, media store rows, play and favourite records, ringtone defaults and ID3 tags the
 * screens leave behind. Songs are made with song(), which writes an MP3 and adds a media row whose
 * artist and album come from its title; record() writes a play or favourite row straight into the
 * favourites database so a screen can start from a prepared state. Screens are set up directly,
 * tap opens a row's dialog and may click one of its buttons, and idle runs posted main-looper work
 * before assertions. Each test starts with a fresh Music_Audio folder from setUp and ends with
 * Host.tearDown.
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
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.MediaLibrary;
import standin.Mp3;

/** All Played, My Favorites, My Downloads and the tag editor, driven like a user. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    /**
     * Application context used for the content resolver, ringtone defaults and the favourites
     * database.
     */
    private Context app;
    /**
     * Music_Audio folder under external storage; My Downloads lists songs found under it,
     * subfolders included.
     */
    private File downloads;

    @Before
    public void setUp() {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        downloads = new File(Environment.getExternalStorageDirectory(), "Music_Audio");
        // Created before each test so song() and the non-audio test can write into it.
        downloads.mkdirs();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Writes dir/title.mp3 and adds it with artist "title singer" and album "title record"; for
     * "Old" that gives "Old singer" and "Old record".
     */
    private File song(File dir, String title) throws Exception {
        // Creates the folder first, so a nested folder such as Music_Audio/sub works too.
        dir.mkdirs();
        File f = Mp3.write(new File(dir, title + ".mp3"), 2);
        MediaLibrary.addSong(app, f, title, title + " singer", title + " record");
        return f;
    }

    /**
     * Looks up the media row by absolute file path; returns -1 when there is none, which the
     * delete tests use to show the row was removed.
     */
    private int id(File song) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data=?", new String[] {song.getAbsolutePath()}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Stores one row of the app's database: a play record or a favourite. */
    private void record(String column, File song, String otherColumn, Object other) {
        ContentValues row = new ContentValues();
        // The song's media id goes into the named column; if the song has no row it is stored as
        // -1.
        row.put(column, id(song));
        // The other value is stored as text, so record("play_id", f, "clicks", 1) puts "1" in
        // clicks.
        row.put(otherColumn, other.toString());
        FavoritesDatabase db = new FavoritesDatabase(app);
        db.insert(row);
        db.close();
    }

    private static String[] rows(ListView list) {
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles[i] = ((TextView) row.findViewById(R.id.title)).getText().toString();
        }
        return titles;
    }

    /** Taps row `position`, then the song dialog's button `buttonId`. */
    private static Dialog tap(ListView list, int position, int buttonId) {
        // Passes the adapter's item id, as a user click on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A buttonId of 0 only opens the dialog, so the caller can inspect it first.
        if (buttonId != 0) {
            dialog.findViewById(buttonId).performClick();
        }
        return dialog;
    }

    private static void idle() {
        // Runs work posted to the main looper so its results are visible to the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myDownloadsListsOnlySongsUnderMusicAudioNewestFirst() throws Exception {
        // Old sits directly in Music_Audio, Elsewhere outside it, and New in a subfolder.
        song(downloads, "Old");
        song(Environment.getExternalStorageDirectory(), "Elsewhere");
        song(new File(downloads, "sub"), "New");
        MydownloadUI screen = Robolectric.setupActivity(MydownloadUI.class);
        // Elsewhere is left out and New, added last, comes first.
        assertArrayEquals(new String[] {"New", "Old"}, rows(screen.findViewById(R.id.lv_allplayed)));
    }

    @Test
    public void makeARingFromMyDownloadsOpensTheTappedSong() throws Exception {
        File older = song(downloads, "First");
        song(downloads, "Second");
        MydownloadUI screen = Robolectric.setupActivity(MydownloadUI.class);
        // With two songs newest first, row 1 is First; button6 opens the ring editor.
        tap(screen.findViewById(R.id.lv_allplayed), 1, R.id.button6);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), editor.getComponent().getClassName());
        // The ring editor gets the file path as its intent data.
        assertEquals(older.getPath(), editor.getData().toString());
    }

    @Test
    public void allPlayedListsASongOnceItWasPlayed() throws Exception {
        song(downloads, "Heard");
        song(downloads, "Unheard");
        // Before any play there are no records, so All Played is empty.
        assertEquals(0, ((ListView) Robolectric.setupActivity(RecentActivity.class)
                .findViewById(R.id.lv_allplayed)).getAdapter().getCount());

        MydownloadUI screen = Robolectric.setupActivity(MydownloadUI.class);
        // Row 1 is Heard, the older song; button1 is Play now.
        tap(screen.findViewById(R.id.lv_allplayed), 1, R.id.button1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Setting up the player is what records the play, and idle lets that work finish before
        // All Played is opened.
        Robolectric.buildActivity(MusicPlayerActivity.class, play).setup();
        idle();

        RecentActivity played = Robolectric.setupActivity(RecentActivity.class);
        // Unheard was never played, so only Heard is listed.
        assertArrayEquals(new String[] {"Heard"}, rows(played.findViewById(R.id.lv_allplayed)));
    }

    @Test
    public void aPlayedSongWhoseFileIsGoneOffersOnlyDeleteAndLeavesAllPlayedAfterYes() throws Exception {
        File gone = song(downloads, "Gone");
        // A play record makes the song appear in All Played even though its file is deleted next.
        record("play_id", gone, "clicks", 1);
        assertTrue(gone.delete());
        RecentActivity played = Robolectric.setupActivity(RecentActivity.class);
        ListView list = played.findViewById(R.id.lv_allplayed);
        // Passing 0 opens the dialog without clicking anything.
        Dialog dialog = tap(list, 0, 0);
        // Every action but delete (button3) is hidden for a song whose file is gone.
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button4, R.id.button5, R.id.button6}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        dialog.findViewById(R.id.button3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After Yes the list is empty and the song's media row is gone too.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(-1, id(gone));
    }

    @Test
    public void myFavoritesSetsTheTappedFavouriteAsRingtone() throws Exception {
        File first = song(downloads, "Loved");
        File plain = song(downloads, "Plain");
        File second = song(downloads, "Adored");
        // Loved and Adored are favourites; Plain is not.
        record("music_id", first, "islove", 1);
        record("music_id", second, "islove", 1);
        MyFavoritiesActivity screen = Robolectric.setupActivity(MyFavoritiesActivity.class);
        ListView list = screen.findViewById(R.id.lv_favorite);
        // Plain is left out and Adored comes before Loved.
        assertArrayEquals(new String[] {"Adored", "Loved"}, rows(list));

        // Row 1 is Loved; item 0 of the Set as menu is ringtone.
        tap(list, 1, R.id.button4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The ringtone default points at Loved's media row.
        assertEquals(String.valueOf(id(first)), ringtone.getLastPathSegment());
        // Setting a ringtone leaves other songs' files in place.
        assertTrue(plain.exists());
    }

    /** Opens the tag editor on the single download through its song dialog. */
    private EditActivity openEditor() {
        // Each caller makes a single download, so row 0 is it; button5 opens the tag editor.
        MydownloadUI screen = Robolectric.setupActivity(MydownloadUI.class);
        tap(screen.findViewById(R.id.lv_allplayed), 0, R.id.button5);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        // The editor is built from the intent the dialog started, so it gets the song's uri.
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void editTagsWritesTheFourTagsIntoTheFileAndTheMediaRow() throws Exception {
        File f = song(downloads, "Draft");
        // Gives the file an ID3v2.4 tag with genre Jazz before the editor reads it.
        AudioFile audio = AudioFileIO.read(f);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setField(FieldKey.GENRE, "Jazz");
        audio.setTag(tag);
        audio.commit();

        EditActivity editor = openEditor();
        // Title, artist and album shown come from the media row that song() made.
        assertEquals("Draft", text(editor, R.id.id3_old_title));
        assertEquals("Draft singer", text(editor, R.id.id3_old_artist));
        assertEquals("Draft record", text(editor, R.id.id3_old_album));
        // The genre stored as Jazz is shown in lower case.
        assertEquals("jazz", text(editor, R.id.id3_old_genre));

        type(editor, R.id.et_title, "Final");
        type(editor, R.id.et_artist, "Band");
        type(editor, R.id.et_album, "Live");
        type(editor, R.id.et_genre, "Rock");
        // Saving writes all four typed fields.
        editor.findViewById(R.id.btn_save).performClick();
        idle();

        // The editor finishes itself after a save.
        assertTrue(editor.isFinishing());
        Tag written = AudioFileIO.read(f).getTag();
        assertEquals("Final", written.getFirst(FieldKey.TITLE));
        assertEquals("Band", written.getFirst(FieldKey.ARTIST));
        assertEquals("Live", written.getFirst(FieldKey.ALBUM));
        assertEquals("Rock", written.getFirst(FieldKey.GENRE));
        // No selection is needed, since the media store holds only this one song.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // Title, artist and album are written to the media row as well as the file.
            assertEquals("Final|Band|Live", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        }
        // The editor opened again shows the saved genre by name.
        assertEquals("rock", text(openEditor(), R.id.id3_old_genre));
    }

    @Test
    public void editTagsGivesAnUntaggedFileANewTag() throws Exception {
        // song() writes a file with no tag, so the editor starts with no genre.
        File f = song(downloads, "Bare");
        EditActivity editor = openEditor();
        // A missing genre shows as "unknown".
        assertEquals("unknown", text(editor, R.id.id3_old_genre));
        type(editor, R.id.et_genre, "Blues");
        editor.findViewById(R.id.btn_save).performClick();
        idle();
        Tag written = AudioFileIO.read(f).getTag();
        // Title was not typed, yet it is written as Bare from the shown values, so the new tag is
        // not genre-only.
        assertEquals("Bare", written.getFirst(FieldKey.TITLE));
        assertEquals("Blues", written.getFirst(FieldKey.GENRE));
    }

    @Test
    public void deleteInMyDownloadsRemovesTheTappedFileAfterYes() throws Exception {
        File doomed = song(downloads, "Doomed");
        File kept = song(downloads, "Kept");
        MydownloadUI screen = Robolectric.setupActivity(MydownloadUI.class);
        ListView list = screen.findViewById(R.id.lv_allplayed);
        // Row 1 is Doomed, the older song; button3 asks for confirmation.
        tap(list, 1, R.id.button3);
        // No leaves the file in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(doomed.exists());
        tap(list, 1, R.id.button3);
        // Yes deletes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(doomed.exists());
        // The media row goes with the file.
        assertEquals(-1, id(doomed));
        assertTrue(kept.exists());
        // Only Kept is listed after the reload.
        assertArrayEquals(new String[] {"Kept"}, rows(list));
    }

    @Test
    public void aResumeReloadsMyDownloadsAndClosesTheCursorItReplaces() throws Exception {
        song(downloads, "Kept");
        // My Downloads is built directly so the controller can pause and resume it.
        ActivityController<MydownloadUI> screen = Robolectric.buildActivity(MydownloadUI.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_allplayed);
        // Keeps the first cursor so the test can check that the reload closes it.
        Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
        screen.pause().resume();
        // The replaced cursor is closed and the list shows the same song again.
        assertTrue(shown.isClosed());
        assertArrayEquals(new String[] {"Kept"}, rows(list));
    }

    /** A file scanned twice has two media rows, so none can be made the default: the old one stays. */
    @Test
    public void setAsOnASongWithTwoMediaRowsKeepsTheDefaultsInMyDownloadsAndAllPlayed() throws Exception {
        // Other's content uri, used as the default to keep.
        Uri before = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id(song(downloads, "Other")));
        File twice = song(downloads, "Twice");
        // A second media row for Twice, with empty artist and album.
        MediaLibrary.addSong(app, twice, "Twice", "", "");
        // A play record so Twice also appears in All Played.
        record("play_id", twice, "clicks", 1);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // The same checks run on My Downloads and on All Played.
        for (Activity screen : new Activity[] {Robolectric.setupActivity(MydownloadUI.class),
                Robolectric.setupActivity(RecentActivity.class)}) {
            for (int choice = 0; choice < 3; choice++) {
                // The default is reset to Other before each attempt.
                RingtoneManager.setActualDefaultRingtoneUri(app, types[choice], before);
                tap(screen.findViewById(R.id.lv_allplayed), 0, R.id.button4);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
                // The default stays on Other for ringtone, notification and alarm alike.
                assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, types[choice]));
            }
        }
        // No toast was shown on any of the six attempts.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void editTagsOnAFileThatIsNotAudioLeavesItsMediaRowAsItWas() throws Exception {
        // A text file named .mp3, so its name looks like audio but its bytes are not.
        File f = new File(downloads, "Notes.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("These are notes, not audio.".getBytes());
        }
        // Registered as a song, so My Downloads lists it and the editor can open it.
        MediaLibrary.addSong(app, f, "Notes", "Me", "Mine");
        EditActivity editor = openEditor();
        type(editor, R.id.et_title, "Final");
        editor.findViewById(R.id.btn_save).performClick();
        // idle lets any posted save work finish before the media row is read.
        idle();
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.TITLE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The typed title was not written to the media row, which keeps "Notes".
            assertEquals("Notes", row.getString(0));
        }
    }
}
