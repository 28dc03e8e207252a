/*
 * Content provider backed by downloads.db that answers two URI forms: the whole table, and one row
 * by numeric id. A row URI becomes an _id filter ANDed with any caller selection, through where
 * and whereArgs. Each successful insert, update or delete notifies observers of CONTENT_URI.
 * Deleting by row URI also cancels the notification whose id equals the row id.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.download;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;

import java.net.HttpURLConnection;

/**
 * Holds the download queue: one row per download with its address, file name hint, song tags,
 * control (1 paused, 0 run), status and byte counts. Inserting a row, or setting control back to 0,
 * starts DownloadService, which does the transfers.
 */
public class DownloadProvider extends ContentProvider {
    
    /**
     * This must match the authority the provider is declared with, or resolvers cannot reach it.
     */
    public static final String AUTHORITY = "com.mirovan.appbest.farams.zjshixiaosan.zhangch.downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");
    
    // Statuses: below 200 not finished, 200 to 299 finished, 400 to 599 failed (an HTTP code or
    // one of the two below).
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_SUCCESS = 200;
    /**
     * These app codes sit inside the 400 to 599 range, so isStatusError counts them like HTTP
     * failures.
     */
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_HTTP_DATA_ERROR = 495;
    
    private static final String TABLE = "downloads";
    /**
     * Codes returned by matcher. Any other URI gives NO_MATCH.
     */
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        matcher.addURI(AUTHORITY, "download", DOWNLOADS);
        // # matches only a numeric segment, so download/abc is not a row URI.
        matcher.addURI(AUTHORITY, "download/#", DOWNLOAD_ID);
    }
    
    private SQLiteOpenHelper openHelper;
    
    public static boolean isStatusPending(int status) {
        return status == STATUS_PENDING;
    }
    
    public static boolean isStatusRunning(int status) {
        return status == STATUS_RUNNING;
    }
    
    public static boolean isStatusSuccess(int status) {
        // Any 2xx counts, so 206 passes as well as 200.
        return status >= 200 && status < 300;
    }
    
    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }
    
    public static String getErrorMessage(Resources res, int status) {
        switch (status) {
            // Statuses not listed here, such as 500, fall to the default, which puts the number
            // into a generic message.
            case HttpURLConnection.HTTP_NOT_FOUND:
                return res.getString(R.string.download_error_not_found);
            case STATUS_FILE_ERROR:
                return res.getString(R.string.download_error_file);
            case STATUS_HTTP_DATA_ERROR:
                return res.getString(R.string.download_error_network);
            default:
                return res.getString(R.string.download_error, status);
        }
    }
    
    @Override
    public boolean onCreate() {
        // The database opens lazily, on the first get...Database call. Because onUpgrade is empty,
        // a higher version here would leave the table as it is.
        openHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // New rows default to control 0, status 190, 0 bytes done and total_bytes -1 for a
                // size not yet known.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uri TEXT, hint TEXT, mimetype TEXT, title TEXT, artist TEXT, album TEXT,"
                        + " control INTEGER DEFAULT 0, status INTEGER DEFAULT " + STATUS_PENDING + ","
                        + " current_bytes INTEGER DEFAULT 0, total_bytes INTEGER DEFAULT -1,"
                        + " _data TEXT, lastmod INTEGER)");
            }
            
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }
    
    @Override
    public String getType(Uri uri) {
        // Every URI that is not a row URI, even an unmatched one, reports the directory type.
        return matcher.match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download"
                : "vnd.android.cursor.dir/download";
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // where throws IllegalArgumentException for an unknown URI, so nothing is queried.
        String[] args = whereArgs(uri, selectionArgs);
        Cursor c = openHelper.getReadableDatabase().query(TABLE, projection,
                where(uri, selection), args, null, null, sortOrder);
        // Every cursor watches CONTENT_URI, so the single notifyChange in changed refreshes both
        // list and row cursors.
        c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return c;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts go only to the collection URI, and AUTOINCREMENT assigns the id.
        if (matcher.match(uri) != DOWNLOADS)
            throw new IllegalArgumentException("Unknown URI " + uri);
        // The values are copied so that adding lastmod leaves the caller's object unchanged.
        ContentValues v = new ContentValues(values);
        v.put("lastmod", System.currentTimeMillis());
        long id = openHelper.getWritableDatabase().insert(TABLE, null, v);
        // insert gives -1 on failure. null then tells the caller nothing was added, and no
        // notification or service start happens.
        if (id == -1)
            return null;
        changed(true);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        // DownloadService starts only when the values set control to 0. A pause, or a status or
        // byte update alone, only notifies.
        if (count > 0)
            changed(Integer.valueOf(0).equals(values.getAsInteger("control")));
        return count;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0)
            changed(false);
        // This runs even when no row was deleted. The notification id is the digits that #
        // matched.
        if (matcher.match(uri) == DOWNLOAD_ID)
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(Integer.parseInt(uri.getLastPathSegment()));
        return count;
    }
    
    private void changed(boolean startDownloads) {
        Context context = getContext();
        // A null observer means every registered observer is told of the change.
        context.getContentResolver().notifyChange(CONTENT_URI, null);
        if (startDownloads)
            context.startService(new Intent(context, DownloadService.class));
    }
    
    private static String where(Uri uri, String selection) {
        if (matcher.match(uri) == DOWNLOADS)
            return selection;
        if (matcher.match(uri) != DOWNLOAD_ID)
            throw new IllegalArgumentException("Unknown URI " + uri);
        // Example: download/7 with selection "status=200" becomes "_id=? AND (status=200)".
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }
    
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (matcher.match(uri) != DOWNLOAD_ID)
            return selectionArgs;
        // Example: download/7 with args {"a","b"} gives {"7","a","b"}, and with null gives {"7"}.
        // The id goes first to fill the leading _id=? placeholder.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0)
            System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }
}
