/*
 * Checks editor rules through shared helpers: open builds a RingdroidEditActivity on a file path
 * and stores it in editor, cut fills start and end and saves, and click presses a button on the
 * latest AlertDialog and idles. cut returns the path it expects under Ringtones/ or
 * Notifications/, so a save elsewhere fails when that file is read or queried. The error tests
 * write a text file named notes.mp3 that cannot be read as audio and follow the report prompt.
 * That prompt keeps its answers in the editor's preferences, and the web object returned by
 * Host.setUp collects sent reports. Since every open replaces editor, isFinishing always refers to
 * the latest screen.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ContactsBook;
import standin.Host;
import standin.Mp3;
import standin.WebStandIn;

/**
 * The editor's frame cut, the notification path, giving a ringtone to a contact, unreadable files
 * and the error report prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    private WebStandIn web;
    private Context app;
    private File storage;

    @Before
    public void setUp() {
        web = Host.setUp();
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void cutKeepsWholeFramesAtBothEndsOfTheFileAndSkipsTags() throws Exception {
        byte[] audio = Mp3.silence(3);
        ByteArrayOutputStream tagged = new ByteArrayOutputStream();
        tagged.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 30});   // ID3v2 tag of 30 bytes
        // The tag's body starts with the first four audio bytes, so a cut that looked for the
        // first frame header instead of skipping the tag by its size would start inside the tag.
        tagged.write(Arrays.copyOf(Arrays.copyOf(audio, 4), 30));          // that look like a frame
        tagged.write(audio);
        tagged.write(Arrays.copyOf("TAG".getBytes(), 128));               // ID3v1 tag
        File song = new File(storage, "tagged.mp3");
        Files.write(song.toPath(), tagged.toByteArray());

        byte[] head = Files.readAllBytes(cut(song, "0", "1", "head", false).toPath());
        assertEquals(1.0, head.length / 16000.0, 0.03);
        // The head equals the first bytes of the audio itself, so neither the 10-byte tag header
        // nor its 30-byte body got in.
        assertArrayEquals(Arrays.copyOf(audio, head.length), head);

        // An end of 99 is past the 3 s song, and the cut still gives 1 s, from 2 s to the end.
        byte[] tail = Files.readAllBytes(cut(song, "2", "99", "tail", false).toPath());
        assertEquals(1.0, tail.length / 16000.0, 0.03);
        // The tail equals the last bytes of the audio, so the 128-byte trailing tag is left out.
        assertArrayEquals(Arrays.copyOfRange(audio, audio.length - tail.length, audio.length), tail);
    }

    @Test
    public void notificationIsSavedAsOneAndYesMakesItTheDefaultSound() throws Exception {
        File song = Mp3.write(new File(storage, "song.mp3"), 3);
        File ping = cut(song, "0", "1", "Ping", true);
        assertEquals(new File(storage, "Notifications/Ping.mp3"), ping);
        long id;
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "is_notification", "is_ringtone"}, "_data=?",
                new String[] {ping.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            id = row.getLong(0);
            assertEquals(1, row.getInt(1));
            // A notification is flagged only as a notification, not also as a ringtone.
            assertEquals(0, row.getInt(2));
        }
        // Yes in the dialog after saving makes the sound the default notification sound and ends
        // editing.
        click(DialogInterface.BUTTON_POSITIVE);
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(String.valueOf(id), sound.getLastPathSegment());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void giveToAContactSetsThePickedOnesRingtoneAndACancelledPickSetsNone() throws Exception {
        Uri anna = ContactsBook.addContact(app, "Anna");
        Uri ben = ContactsBook.addContact(app, "Ben");
        File song = Mp3.write(new File(storage, "song.mp3"), 3);

        File ring = cut(song, "0", "1", "Ring", false);
        Intent pick = chooseContact();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // An OK result carrying Anna's URI gives Anna a custom ringtone naming the saved file and
        // leaves Ben without one.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(anna));
        assertEquals(ring.getAbsolutePath(), ringtoneFile(anna));
        assertNull(ringtoneFile(ben));
        assertTrue(editor.isFinishing());

        cut(song, "1", "2", "Other", false);
        // A cancelled pick sets no ringtone for anyone and keeps Anna's, though editing still
        // ends.
        shadowOf(editor).receiveResult(chooseContact(), Activity.RESULT_CANCELED, null);
        assertNull(ringtoneFile(ben));
        assertEquals(ring.getAbsolutePath(), ringtoneFile(anna));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void allowingReportsSendsEachLaterErrorAndItsDialogEndsEditing() throws Exception {
        File notes = notAudio();
        open(notes);
        // The first unreadable file brings the report prompt rather than the error itself.
        assertEquals(app.getString(R.string.editor_report_title), shadowOf(latest()).getTitle());
        click(DialogInterface.BUTTON_POSITIVE);   // allow
        // Allowing is stored as 1 under err_server_allowed.
        assertEquals(1, prefs().getInt("err_server_allowed", 0));
        assertTrue(editor.isFinishing());

        open(notes);
        // Once reports are allowed, a later error shows the read error message, and the editor
        // stays open until it is answered.
        assertEquals(app.getString(R.string.editor_read_error), shadowOf(latest()).getMessage());
        assertFalse(editor.isFinishing());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // Answering the error sends one report, which names the file.
        assertEquals(1, web.reports().size());
        assertTrue(web.reports().get(0).contains("notes.mp3"));
    }

    @Test
    public void promptCanShowTheErrorOrDeferTo2nPlus1Errors() throws Exception {
        File notes = notAudio();
        open(notes);
        // Neutral shows the error this once without storing an answer.
        click(DialogInterface.BUTTON_NEUTRAL);    // show the error
        assertEquals(app.getString(R.string.editor_read_error), shadowOf(latest()).getMessage());

        open(notes);                              // error 2: asked again
        assertEquals(app.getString(R.string.editor_report_title), shadowOf(latest()).getTitle());
        click(DialogInterface.BUTTON_NEGATIVE);   // not now
        // Declining at error 2 stores 5, which is 2 × 2 + 1, as the next error to ask at.
        assertEquals(5, prefs().getInt("err_server_check", 0));
        assertTrue(editor.isFinishing());

        for (int error = 3; error <= 5; error++) {
            open(notes);
            boolean asked = app.getString(R.string.editor_report_title).equals(shadowOf(latest()).getTitle());
            // Errors 3 and 4 pass without the prompt, error 5 asks again, and nothing is sent
            // because reports were never allowed.
            assertEquals(error == 5, asked);
        }
        assertTrue(web.reports().isEmpty());
    }

    /**
     * Replaced by every open, so helpers and asserts act on the most recently opened editor.
     */
    private RingdroidEditActivity editor;

    private File cut(File song, String start, String end, String name, boolean notification) {
        open(song);
        ((EditText) editor.findViewById(R.id.editor_start_text)).setText(start);
        ((EditText) editor.findViewById(R.id.editor_end_text)).setText(end);
        editor.findViewById(R.id.editor_save).performClick();
        AlertDialog save = latest();
        ((EditText) save.findViewById(R.id.editor_save_name)).setText(name);
        if (notification) {
            // This click switches the save from a ringtone to a notification.
            save.findViewById(R.id.editor_save_notification).performClick();
        }
        click(DialogInterface.BUTTON_POSITIVE);
        // The path is built from the name rather than found, so the tests' reads and queries of it
        // fail if the save went elsewhere.
        return new File(storage, (notification ? "Notifications/" : "Ringtones/") + name + ".mp3");
    }

    /** Picks Give to a contact in the saved dialog and returns the picker's intent. */
    private Intent chooseContact() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_contact).performClick();
        idle();
        assertFalse(editor.isFinishing());
        // Editing must not end before a contact is picked, since the result comes back to this
        // activity.
        return shadowOf(editor).getNextStartedActivity();
    }

    /** The file that the contact's custom ringtone names in the media library, null without one. */
    private String ringtoneFile(Uri contact) {
        try (Cursor c = app.getContentResolver().query(contact,
                new String[] {ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // A null CUSTOM_RINGTONE means the contact has no ringtone of its own.
            if (c.isNull(0)) {
                return null;
            }
            // CUSTOM_RINGTONE holds a media library URI; querying it for DATA gives the file path
            // it names.
            try (Cursor file = app.getContentResolver().query(Uri.parse(c.getString(0)),
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                assertTrue(file.moveToFirst());
                return file.getString(0);
            }
        }
    }

    private void open(File file) {
        // The data is the bare file path parsed as a Uri, the same form the select screen sends.
        editor = Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent(app, RingdroidEditActivity.class).setData(Uri.parse(file.getAbsolutePath())))
                .setup().get();
        idle();
    }

    private File notAudio() throws Exception {
        File notes = new File(storage, "notes.mp3");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("These are notes, not audio.".getBytes());
        }
        return notes;
    }

    private SharedPreferences prefs() {
        // Activity.getPreferences is keyed by the activity class, so the answers carry over to
        // each newly opened editor.
        return editor.getPreferences(Context.MODE_PRIVATE);
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        latest().getButton(button).performClick();
        // Idling lets work posted by the button's handler finish before the next check.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
