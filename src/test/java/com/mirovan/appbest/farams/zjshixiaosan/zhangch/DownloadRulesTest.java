/*
 * Drives the download provider and its screen under Robolectric against a local HTTP server
 * thread. Each test queues a row through the content resolver, then polls that row's columns with
 * waitFor, which idles the main looper between polls. It opens the screen through the download's
 * notification intent and picks items from a row's dialog. The Server shares its stall flag,
 * notFound count, gate semaphore and recorded Range starts with the test, so a test sets them
 * before queueing and releases the gate to let a stalled response go on. awaitWorker must run
 * before asserting on files, since it waits for the "DownloadService" thread to end.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Host;
import standin.Mp3;

/** The downloads screen's pause, resume, cancel and retry, the failure status, and the status rules. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private Context app;
    private ContentResolver cr;
    /**
     * Built and started fresh in each setUp on a free loopback port, so stall, notFound and ranges
     * never carry over between tests.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        server = new Server();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // The permits come first: they unblock a server thread parked in gate.acquire after a
        // stalled write, and closing the socket then makes accept throw, which ends the run loop.
        server.gate.release(10);
        server.socket.close();
        Host.tearDown();
    }

    @Test
    public void pauseStopsTheTransferAndResumeFinishesTheFile() throws Exception {
        // With stall set, a request from byte 0 gets PART bytes and then blocks on the gate, so
        // the row holds exactly PART current_bytes until the gate is released.
        server.stall = true;
        long id = queue("Halfway");
        waitFor(() -> (int) value(id, "current_bytes") == Server.PART);
        DownloadActivity screen = openFromNotification(id);
        choose(screen, 0, "Pause");
        server.gate.release();
        awaitWorker();
        File file = new File(text(id, "_data"));
        long kept = file.length();
        // A paused file keeps at least the PART bytes already sent and less than the whole body,
        // and the row stays STATUS_RUNNING while paused rather than moving to an error.
        assertTrue(kept >= Server.PART && kept < server.body.length);
        assertEquals(STATUS_RUNNING, value(id, "status"));
        choose(screen, 0, "Resume");
        waitFor(() -> value(id, "status") == STATUS_SUCCESS);
        awaitWorker();
        assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
        // The server records each request's Range start, so finding kept there shows the resume
        // asked for the rest of the file instead of starting again from 0.
        assertTrue(server.ranges.contains(kept));
        idle();
        // A finished download leaves the screen's list.
        assertEquals(0, screen.getListView().getAdapter().getCount());
    }

    @Test
    public void aDownloadPausedWhileWaitingIsOfferedResumeAndFinishes() throws Exception {
        server.stall = true;
        long running = queue("Running");
        waitFor(() -> (int) value(running, "current_bytes") == Server.PART);
        long waiting = queue("Waiting");
        DownloadActivity screen = openFromNotification(running);
        assertEquals(STATUS_PENDING, value(waiting, "status"));
        // The pending row is at position 0 here, so the Pause tapped next goes to the waiting
        // download, not the running one.
        assertEquals(waiting, screen.getListView().getAdapter().getItemId(0));
        tap(screen, 0, 0, "Pause");
        // Clearing stall first keeps any later full request from blocking, while the release lets
        // the already stalled response send its remaining bytes.
        server.stall = false;
        server.gate.release();
        waitFor(() -> value(running, "status") == STATUS_SUCCESS);
        awaitWorker();
        // A download paused while pending is not started when the first one finishes; only Resume
        // starts it.
        assertEquals(STATUS_PENDING, value(waiting, "status"));
        choose(screen, 0, "Resume");
        waitFor(() -> value(waiting, "status") == STATUS_SUCCESS);
        awaitWorker();
        assertArrayEquals(server.body, Files.readAllBytes(new File(text(waiting, "_data")).toPath()));
    }

    @Test
    public void cancelWhileRunningLeavesNoRowAndNoFile() throws Exception {
        server.stall = true;
        long id = queue("Dropped");
        waitFor(() -> (int) value(id, "current_bytes") == Server.PART);
        File file = new File(text(id, "_data"));
        assertTrue(file.exists());
        // For a running download the dialog's item 1 is Cancel.
        choose(openFromNotification(id), 1, "Cancel");
        // The release lets the stalled server thread finish its write so it is not left blocked
        // for the rest of the test.
        server.gate.release();
        awaitWorker();
        // -1 is what value returns when no row matches, so the cancel deleted the row rather than
        // giving it a status.
        assertEquals(-1, value(id, "status"));
        assertFalse(file.exists());
        assertNull(notifications().getNotification((int) id));
    }

    @Test
    public void notFoundShowsItsErrorAndRetryRunsTheDownloadAgain() throws Exception {
        server.notFound = 1;
        long id = queue("Missing");
        // notFound = 1 makes the first request answer 404, and the row's status takes that HTTP
        // code.
        waitFor(() -> value(id, "status") == 404);
        awaitWorker();
        DownloadActivity screen = openFromNotification(id);
        ListView list = screen.getListView();
        TextView error = list.getAdapter().getView(0, null, list).findViewById(R.id.ErrorMsg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(getErrorMessage(screen.getResources(), 404), error.getText().toString());
        choose(screen, 0, "Retry");
        // Retry deletes the failed row and queues a new one as the next id, id + 1, which succeeds
        // because notFound is now 0.
        assertEquals(-1, value(id, "status"));
        waitFor(() -> value(id + 1, "status") == STATUS_SUCCESS);
        awaitWorker();
        assertArrayEquals(server.body, Files.readAllBytes(new File(text(id + 1, "_data")).toPath()));
    }

    @Test
    public void rotatingTheScreenLeavesNoListOpenBehind() {
        server.notFound = 1;
        long id = queue("Turned");
        waitFor(() -> value(id, "status") == 404);
        awaitWorker();
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        idle();
        Cursor before = screen.get().cursor;
        assertNotNull(before);
        DownloadActivity turned = screen.recreate().get();
        idle();
        // Recreating may hand the same cursor to the new activity or close the old one; either way
        // no second cursor is left open.
        assertTrue(before.isClosed() || turned.cursor == before);
        assertEquals(1, turned.getListView().getAdapter().getCount());
        screen.pause().stop().destroy();
        // Destroying the last activity must close the cursor it holds.
        assertTrue(turned.cursor.isClosed());
    }

    @Test
    public void missingStorageEndsInAFileError() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        long id = queue("Nowhere");
        waitFor(() -> value(id, "status") == STATUS_FILE_ERROR);
        awaitWorker();
        // No Range start was recorded, so the file error came before any request reached the
        // server.
        assertTrue(server.ranges.isEmpty());
    }

    @Test
    public void statusClassesAndErrorMessages() {
        // As the asserts show, 190 counts as pending only and 192 as running only; success is 200
        // through 299, error 400 through 599.
        assertTrue(isStatusPending(190) && !isStatusPending(192));
        assertTrue(isStatusRunning(192) && !isStatusRunning(190));
        assertTrue(!isStatusSuccess(199) && isStatusSuccess(200) && isStatusSuccess(299) && !isStatusSuccess(300));
        assertTrue(!isStatusError(399) && isStatusError(400) && isStatusError(599) && !isStatusError(600));
        Resources res = app.getResources();
        Set<String> messages = new HashSet<>();
        for (int status : new int[] {404, STATUS_FILE_ERROR, STATUS_HTTP_DATA_ERROR, 503})
            messages.add(getErrorMessage(res, status));
        // A set of four proves each of the four statuses gets its own message.
        assertEquals(4, messages.size());
        assertTrue(getErrorMessage(res, 503).contains("503"));
    }

    /** Queues a download with the columns the app's callers put. */
    private long queue(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", "Band");
        values.put("album", "Record");
        values.put("control", 0);
        values.put("uri", server.url());
        values.put("mimetype", "audio/mp3");
        values.put("hint", title + "-Band");
        // insert returns a row URI ending in the new id, so a URI ending in 5 gives 5; a null URI
        // would throw a NullPointerException here.
        return Long.parseLong(cr.insert(CONTENT_URI, values).getLastPathSegment());
    }

    private Cursor row(long id) {
        Cursor c = cr.query(CONTENT_URI, null, "_id=?", new String[] {"" + id}, null);
        // The result of moveToFirst is ignored; an empty cursor is then after last, which value
        // checks.
        c.moveToFirst();
        return c;
    }

    private long value(long id, String column) {
        try (Cursor c = row(id)) {
            // A deleted row therefore reads as -1 for any column.
            return c.isAfterLast() ? -1 : c.getLong(c.getColumnIndexOrThrow(column));
        }
    }

    private String text(long id, String column) {
        try (Cursor c = row(id)) {
            return c.getString(c.getColumnIndexOrThrow(column));
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Opens the downloads screen the way the download's notification does. */
    private DownloadActivity openFromNotification(long id) {
        // Idling first lets notifications posted through the main looper be in place before they
        // are read.
        idle();
        // The notification id is the download's row id cast to int.
        Notification n = notifications().getNotification((int) id);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DownloadActivity.class.getName(), open.getComponent().getClassName());
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
        idle();
        return screen;
    }

    /** Taps the screen's only row and picks item `which`, which must read `label`. */
    private static void choose(DownloadActivity screen, int which, String label) {
        idle();
        // choose only works when the list holds exactly one row, so it can never act on the wrong
        // download.
        assertEquals(1, screen.getListView().getAdapter().getCount());
        tap(screen, 0, which, label);
    }

    /** Taps the screen's row `row` and picks item `which`, which must read `label`. */
    private static void tap(DownloadActivity screen, int row, int which, String label) {
        idle();
        ListView list = screen.getListView();
        // The click passes a freshly built row view, the position and the adapter's row id, as a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Checking the label before clicking makes a reordered menu fail the test instead of
        // running the wrong action.
        assertEquals(label, dialog.getItems()[which].toString());
        dialog.clickOnItem(which);
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, which stays paused between steps under
        // Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls about every 10 ms for up to 30 s, idling the main looper each round so work posted
        // from the worker thread gets run.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    /** Waits until the service's worker thread has ended. */
    private static void awaitWorker() {
        // The worker is found by its thread name among all live threads, so the wait also ends at
        // once if no such thread was ever started.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("DownloadService")));
        idle();
    }

    /** Serves one MP3 over HTTP: 404 while notFound > 0, a range when asked, stalls after PART when stall is set. */
    static class Server extends Thread {
        /**
         * The byte count a stalled response sends before waiting on the gate.
         */
        static final int PART = 16000;
        /**
         * Port 0 takes any free port, backlog 8; creating it in a field initializer is why the
         * constructor declares IOException.
         */
        final ServerSocket socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        final byte[] body = Mp3.silence(4);
        /**
         * Written by the server thread and read by the test thread, hence a copy-on-write list;
         * volatile plays the same part for stall and notFound.
         */
        final List<Long> ranges = new CopyOnWriteArrayList<>();
        final Semaphore gate = new Semaphore(0);
        volatile boolean stall;
        volatile int notFound;

        Server() throws IOException {
            setDaemon(true);
        }

        String url() {
            return "http://localhost:" + socket.getLocalPort() + "/song.mp3";
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    int from = 0;
                    // Headers are read up to the blank line ending the request; a Range line has
                    // all non-digits stripped, so "Range: bytes=16000-" gives 16000.
                    for (String line; !(line = in.readLine()).isEmpty(); )
                        if (line.startsWith("Range: bytes="))
                            from = Integer.parseInt(line.replaceAll("\\D", ""));
                    ranges.add((long) from);
                    // With notFound = 1 the first request sees 1 and gets 404, leaving 0; the next
                    // sees 0 and is found, and the count keeps falling below 0 after that.
                    boolean found = notFound-- <= 0;
                    int length = found ? body.length - from : 0;
                    OutputStream out = s.getOutputStream();
                    // 404 sends no body; from > 0 answers 206 and from 0 answers 200, each with
                    // Content-Length body.length - from.
                    out.write(("HTTP/1.1 " + (!found ? "404 Not Found" : from > 0 ? "206 Partial Content" : "200 OK")
                            + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    // Only full requests stall, so a resumed request from a later byte is served
                    // at once; after the gate, the rest from PART makes the total the same.
                    if (stall && from == 0) {
                        out.write(body, 0, PART);
                        out.flush();
                        gate.acquire();
                        from = PART;
                        length -= PART;
                    }
                    out.write(body, from, length);
                } catch (Exception e) {
                    // a closed socket ends the server; a client that hung up ends only its request
                }
            }
        }
    }
}
