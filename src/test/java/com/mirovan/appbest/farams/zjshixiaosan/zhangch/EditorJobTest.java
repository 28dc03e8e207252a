/*
 * Runs the ringtone maker once from song to default ringtone. It writes a 5 s MP3 to external
 * storage, registers it through MediaLibrary, and picks it from RingdroidSelectActivity's list.
 * The intent that screen starts opens RingdroidEditActivity, where start 1 and end 3 are typed and
 * the cut is saved as "My Ring". The test checks the file's size and first bytes and the media
 * row's is_ringtone flag. It then presses make default in the dialog that follows and checks that
 * the system default ringtone points at that media row and that the editor finishes.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.EditText;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidSelectActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.MediaLibrary;
import standin.Mp3;

/** The ringtone maker: choose a song, cut 1 s to 3 s, save it as a ringtone, make it the default. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void cutsTwoSecondsOfASongIntoTheDefaultRingtone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File song = Mp3.write(new File(Environment.getExternalStorageDirectory(), "Song.mp3"), 5);
        MediaLibrary.addSong(app, song, "Song", "Singer", "Album");

        RingdroidSelectActivity select = Robolectric.setupActivity(RingdroidSelectActivity.class);
        shadowOf(select.getListView()).populateItems();
        // The list row shows the song's artist in its second text view.
        TextView artist = (TextView) shadowOf(select.getListView()).findItemContainingText("Song")
                .findViewById(android.R.id.text2);
        assertEquals("Singer", artist.getText().toString());
        shadowOf(select.getListView()).clickFirstItemContainingText("Song");
        Intent open = shadowOf(select).getNextStartedActivity();
        // The editor is sent the plain file path as the intent's data, not a content URI.
        assertEquals(song.getAbsolutePath(), open.getData().toString());

        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, open).setup().get();
        // The editor's loading finishes through main looper tasks, so the info label is only set
        // after this idle.
        idle();
        assertEquals("Song.mp3", ((TextView) editor.findViewById(R.id.editor_info)).getText().toString());
        ((EditText) editor.findViewById(R.id.editor_start_text)).setText("1");
        ((EditText) editor.findViewById(R.id.editor_end_text)).setText("3");
        editor.findViewById(R.id.editor_save).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.editor_save_name)).setText("My Ring");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save run to the end before the file and media row are checked.
        idle();

        File ring = new File(Environment.getExternalStorageDirectory(), "Ringtones/My Ring.mp3");
        // 2 s at 16000 bytes a second is 32000 bytes; the 0.03 s tolerance allows 480 bytes either
        // way.
        assertEquals(2.0, ring.length() / 16000.0, 0.03);   // 128 kbit/s, give or take a frame
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(ring)) {
            assertEquals(2, in.read(head));
        }
        assertEquals(0xFFFB, (head[0] & 0xff) << 8 | (head[1] & 0xff));   // starts with a whole frame
        long id;
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "is_ringtone"}, "_data=?", new String[] {ring.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            id = row.getLong(0);
            // The saved cut is registered in the media library flagged as a ringtone.
            assertEquals(1, row.getInt(1));
        }

        // After the save, the latest dialog is the one offering the make default button.
        Dialog saved = ShadowDialog.getLatestDialog();
        saved.findViewById(R.id.button_make_default).performClick();
        idle();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone URI ends in the media row id read above.
        assertEquals(String.valueOf(id), ringtone.getLastPathSegment());
        assertTrue(editor.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
