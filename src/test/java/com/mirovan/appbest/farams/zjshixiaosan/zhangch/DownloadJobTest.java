/*
 * Robolectric tests of downloading from the search results screen, each run inside the environment
 * that Host.setUp prepares and Host.tearDown removes. The first test taps a result, presses the
 * dialog's button2 and then checks the toast, the saved bytes against Mp3.silence(3), and the
 * single entry in My Downloads. The second test calls onResult directly with percent-escaped names
 * and checks that the file name and the DownloadProvider row are decoded. Both tests wait in
 * awaitFile, which polls the provider's status and the worker thread while driving the main
 * looper.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.Mp3;

/** A search result's Download: the file lands whole in Music_Audio and My Downloads lists it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    @Before
    public void setUp() {
        // Runs before each test so every test starts from the same environment; tearDown removes
        // it afterwards.
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void downloadFromSearchEndsInMusicAudioAndMyDownloads() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity0.class)
                .putExtra("kw", "coffee");
        SearchResultActivity0 results = Robolectric.buildActivity(SearchResultActivity0.class, search).setup().get();
        // Runs the queued main-thread work so the search results are in the list before item 0 is
        // clicked.
        idle();
        ListView list = results.findViewById(R.id.listResult);
        shadowOf(list).performItemClick(0);
        // button2 of the dialog that the tap opened is the download choice, as the toast check
        // below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        idle();
        assertEquals(results.getString(R.string.INFO_DOWNLOAD_STARTED), ShadowToast.getTextOfLatestToast());

        // Title and artist joined by a hyphen: "Cold Coffee-Pablo Reyes.mp3".
        File file = awaitFile("Cold Coffee-Pablo Reyes.mp3");
        // Byte-for-byte equality shows the file was written whole.
        assertArrayEquals(Mp3.silence(3), Files.readAllBytes(file.toPath()));

        MydownloadUI mine = Robolectric.setupActivity(MydownloadUI.class);
        ListView songs = mine.findViewById(R.id.lv_allplayed);
        // Exactly one row, the download this test made.
        assertEquals(1, songs.getAdapter().getCount());
        TextView title = songs.getAdapter().getView(0, null, songs).findViewById(R.id.title);
        assertEquals("Cold Coffee", title.getText().toString());
    }

    @Test
    public void escapedNamesAreStoredAndSavedDecoded() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity0.class)
                .putExtra("kw", "coffee");
        SearchResultActivity0 results = Robolectric.buildActivity(SearchResultActivity0.class, search).setup().get();
        idle();
        // Setting the flag directly lets onResult take the download path without the list tap and
        // dialog.
        results.downloadMode = true;
        // Spaces arrive as %20; the checks below expect them decoded in the file name and in the
        // provider's title and album.
        results.onResult("http://songs.test/mp3/9.mp3", "Cold%20Coffee", "Pablo%20Reyes", "Kitchen%20Tales");
        assertTrue(awaitFile("Cold Coffee-Pablo Reyes.mp3").exists());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DownloadProvider.CONTENT_URI, new String[] {"title", "album"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Cold Coffee", c.getString(0));
            assertEquals("Kitchen Tales", c.getString(1));
        }
    }

    /** Waits until the one download has succeeded and its worker has ended; gives its file in Music_Audio. */
    private static File awaitFile(String name) {
        long end = System.currentTimeMillis() + 30000;
        // Loops until the provider's first row has status 200 and no thread named DownloadService
        // remains, so the file is complete before it is read.
        while (status() != 200 || Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("DownloadService"))) {
            // Fails the test once 30 seconds have passed.
            assertTrue("download did not finish", System.currentTimeMillis() < end);
            idle();
            // Sleeps 10 ms between polls so the worker thread can progress.
            LockSupport.parkNanos(10_000_000);
        }
        // The expected location: Music_Audio under external storage.
        return new File(Environment.getExternalStorageDirectory(), "Music_Audio/" + name);
    }

    private static int status() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DownloadProvider.CONTENT_URI, new String[] {"status"}, null, null, null)) {
            // Returns -1 while the provider has no row yet, which keeps the wait loop going.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static void idle() {
        // Runs everything queued on the main looper so far; the test thread has to drive it while
        // it waits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
