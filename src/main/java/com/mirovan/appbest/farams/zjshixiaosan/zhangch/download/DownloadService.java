/*
 * Runs downloads one after another on a single worker thread that onStartCommand creates on
 * demand. work repeatedly takes the oldest eligible row from DownloadProvider and hands it to
 * download. download claims the row by marking it running, streams the HTTP body into the row's
 * file, and uses saveProgress both to record byte counts and to learn whether the row may go on.
 * It then writes the final status and, on success, a media library entry. The worker,
 * pendingUpdate and lastStartId are shared between the main thread and the worker and are read and
 * written only under the service's lock.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.DownloadActivity;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the rows of DownloadProvider that are unfinished and not paused, one at a time, on a
 * worker thread, into Music_Audio on external storage. A row whose control turns 1 stops after the
 * current chunk and keeps its partial file, which a later run continues with a range request; a
 * deleted row stops and loses its file. A finished file is added to the media library. Each
 * download has a notification that opens DownloadActivity. The service stops itself once no row
 * is left to run.
 */
public class DownloadService extends Service {
    
    /**
     * Channel id passed to the notification builder on Android 8 and later; onCreate registers the
     * channel first.
     */
    private static final String CHANNEL = "downloads";
    /**
     * The running worker, or null when none runs. onStartCommand sets it and the worker clears it
     * just before stopping the service, both under the lock, so at most one worker loops over
     * rows.
     */
    private Thread worker;
    private boolean pendingUpdate;
    /**
     * stopSelf(lastStartId) stops the service only if no start with a later id has arrived, so a
     * start that races with the worker's exit keeps the service alive.
     */
    private int lastStartId;
    private NotificationManager nm;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must exist before a notification that names it is posted; low importance
        // keeps progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
    }
    
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the worker runs makes it look for rows once more before it ends.
        pendingUpdate = true;
        lastStartId = startId;
        // An existing worker is not restarted; the pendingUpdate flag set above makes it query
        // again instead.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                public void run() {
                    work();
                }
            }, "DownloadService");
            worker.start();
        }
        return START_NOT_STICKY;
    }
    
    private void work() {
        while (true) {
            ContentValues row = null;
            // Rows with a status below 200 and control 0, oldest _id first; only the first row is
            // copied out and the cursor closed before the long transfer starts.
            Cursor c = getContentResolver().query(DownloadProvider.CONTENT_URI, null,
                    "status<? AND control=?", new String[] { "200", "0" }, "_id");
            if (c != null) {
                if (c.moveToFirst()) {
                    row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, row);
                }
                c.close();
            }
            if (row != null) {
                download(row);
                // After each download the query runs again from scratch, so rows added, paused or
                // deleted meanwhile are taken into account.
                continue;
            }
            // The empty-queue check and the clearing of worker happen under the same lock as
            // onStartCommand. A start that comes before this block sets pendingUpdate and forces
            // another pass; one that comes after finds worker null and starts a new thread.
            synchronized (this) {
                if (!pendingUpdate) {
                    worker = null;
                    stopSelf(lastStartId);
                    return;
                }
                // Cleared before querying again, so only starts that arrive after this point cause
                // yet another pass.
                pendingUpdate = false;
            }
        }
    }
    
    private void download(ContentValues row) {
        ContentResolver cr = getContentResolver();
        long id = row.getAsLong("_id");
        Uri uri = ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, id);
        String title = row.getAsString("title");
        File file;
        // A row that already has a path, such as a paused download, keeps it so the bytes already
        // on disk are reused.
        if (row.getAsString("_data") != null) {
            file = new File(row.getAsString("_data"));
        } else {
            File dir = new File(Environment.getExternalStorageDirectory(), "Music_Audio");
            // String.valueOf turns a null hint into the text "null"; characters not allowed in
            // file names become underscores, e.g. "AC/DC: Live" becomes "AC_DC_ Live".
            String name = String.valueOf(row.getAsString("hint")).replaceAll("[\\\\/:*?\"<>|]", "_");
            file = new File(dir, name + ".mp3");
            // Takes the first free name: name.mp3, then name-1.mp3, name-2.mp3 and so on.
            for (int i = 1; file.exists(); i++)
                file = new File(dir, name + "-" + i + ".mp3");
        }
        ContentValues v = new ContentValues();
        v.put("status", DownloadProvider.STATUS_RUNNING);
        v.put("_data", file.getAbsolutePath());
        // Marks the row running and records the path before any byte arrives. An update count of 0
        // means the row was deleted after the query, and nothing is fetched.
        if (cr.update(uri, v, null, null) == 0)
            return;
        // Max 0 makes showNotification draw an indeterminate bar until the length is known.
        showNotification(id, title, "", 0, 0, true);
        
        // status stays RUNNING when the row was paused or deleted during the transfer
        int status = DownloadProvider.STATUS_RUNNING;
        // The resume offset is whatever is already on disk, 0 when the file doesn't exist yet.
        long done = file.length();
        long total = -1;
        HttpURLConnection conn = null;
        FileOutputStream out = null;
        try {
            // No mounted storage or no usable folder counts as a file error through the
            // FileNotFoundException catch.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !(file.getParentFile().isDirectory() || file.getParentFile().mkdirs()))
                throw new FileNotFoundException(file.getPath());
            conn = (HttpURLConnection) new URL(row.getAsString("uri")).openConnection();
            if (done > 0)
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            // Any answer other than 206 means the body starts from byte 0. For example, a 200 to a
            // range request resets done, and the file is then overwritten rather than appended to.
            if (code != HttpURLConnection.HTTP_PARTIAL)
                done = 0;
            // A code DownloadProvider accepts as an error status is stored as it is; every other
            // code becomes a data error.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                status = DownloadProvider.isStatusError(code) ? code
                        : DownloadProvider.STATUS_HTTP_DATA_ERROR;
            } else {
                if (conn.getContentLength() >= 0)
                    total = done + conn.getContentLength();
                out = new FileOutputStream(file, done > 0);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long percent = -1;
                // This first save records the total before reading and also stops at once if the
                // row was paused or deleted during the connect.
                boolean run = saveProgress(cr, uri, done, total);
                int n;
                // When run turns false the loop ends after the chunk just written, leaving status
                // RUNNING for the check below.
                while (run && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    run = saveProgress(cr, uri, done, total);
                    // Redraws only when the whole percent changes; total > 0 avoids dividing by
                    // zero. With a total of 5,000,000 and 2,550,000 done, the bar shows 51%.
                    if (run && total > 0 && percent != 100 * done / total) {
                        percent = 100 * done / total;
                        showNotification(id, title, percent + "%", (int) total, (int) done, true);
                    }
                }
                // An unknown length counts as complete at end of stream; a known length that
                // doesn't match the bytes received is a data error.
                if (run)
                    status = total < 0 || done == total ? DownloadProvider.STATUS_SUCCESS
                            : DownloadProvider.STATUS_HTTP_DATA_ERROR;
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first to
            // yield a file error.
            status = DownloadProvider.STATUS_FILE_ERROR;
        } catch (IOException e) {
            status = DownloadProvider.STATUS_HTTP_DATA_ERROR;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                // A failed close replaces any earlier status, even success, because the file may
                // be incomplete.
                status = DownloadProvider.STATUS_FILE_ERROR;
            }
            if (conn != null)
                conn.disconnect();
        }
        
        if (status == DownloadProvider.STATUS_RUNNING) {
            // paused keeps the row and the partial file; a deleted row leaves no file
            Cursor c = cr.query(uri, new String[] { "_id" }, null, null, null);
            // saveProgress fails only for rows whose control is no longer 0 or that are gone, so a
            // row that still exists is taken as paused.
            boolean paused = c != null && c.getCount() > 0;
            if (c != null)
                c.close();
            if (paused) {
                showNotification(id, title, getString(R.string.download_paused), 0, 0, false);
            } else {
                file.delete();
                nm.cancel((int) id);
            }
            return;
        }
        v = new ContentValues();
        v.put("lastmod", System.currentTimeMillis());
        v.put("status", status);
        Uri song = null;
        if (status == DownloadProvider.STATUS_SUCCESS) {
            // On success both counts become the bytes received, which also replaces the -1 stored
            // for an unknown length.
            v.put("current_bytes", done);
            v.put("total_bytes", done);
            ContentValues m = new ContentValues();
            m.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            m.put(MediaStore.MediaColumns.TITLE, title);
            m.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            m.put(MediaStore.MediaColumns.MIME_TYPE, row.getAsString("mimetype"));
            m.put(MediaStore.Audio.Media.ARTIST, row.getAsString("artist"));
            m.put(MediaStore.Audio.Media.ALBUM, row.getAsString("album"));
            m.put(MediaStore.Audio.Media.IS_MUSIC, true);
            // insert returns the new library entry's uri, or null; the uri is kept so the entry
            // can be removed again below.
            song = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, m);
        }
        if (cr.update(uri, v, null, null) == 0) {
            // deleted at the last moment: take the file back out of the library too
            file.delete();
            if (song != null)
                cr.delete(song, null, null);
            nm.cancel((int) id);
        } else if (status == DownloadProvider.STATUS_SUCCESS) {
            // A finished download drops its notification; an error leaves a dismissible one with
            // the message.
            nm.cancel((int) id);
        } else {
            showNotification(id, title, DownloadProvider.getErrorMessage(getResources(), status), 0, 0, false);
        }
    }
    
    /**
     * Writes the byte counts; false when the row was paused or deleted meanwhile.
     */
    private static boolean saveProgress(ContentResolver cr, Uri uri, long done, long total) {
        ContentValues v = new ContentValues();
        v.put("current_bytes", done);
        v.put("total_bytes", total);
        v.put("lastmod", System.currentTimeMillis());
        // Restricting the update to control 0 makes it match nothing once the row is paused or
        // deleted, which is how the transfer loop learns to stop.
        return cr.update(uri, v, "control=?", new String[] { "0" }) > 0;
    }
    
    private void showNotification(long id, String title, String text, int max, int progress, boolean ongoing) {
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL)
                : new Notification.Builder(this);
        Intent open = new Intent(this, DownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        b.setSmallIcon(R.drawable.stat_notify_musicplayer).setContentTitle(title).setContentText(text)
                .setOngoing(ongoing).setContentIntent(
                        PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        if (ongoing)
            b.setProgress(max, progress, max <= 0);
        // The row id, cut to int, is the notification id, so each later call for the same row
        // replaces its notification and cancel((int) id) removes it.
        nm.notify((int) id, b.build());
    }
}
