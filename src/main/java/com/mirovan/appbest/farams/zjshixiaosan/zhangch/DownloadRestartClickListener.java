/*
 * Handles the two-item dialog for the download with currentDownloadId. Item 0 restarts it: the
 * stored file is removed, and the row is replaced by a new one carrying the same uri, hint,
 * mimetype, title, artist and album, with control 0. Item 1 removes the file and the row. Other
 * which values do nothing.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.io.File;

class DownloadRestartClickListener implements DialogInterface.OnClickListener {
    
    DownloadRestartClickListener(DownloadActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Uri u = Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId);
                ContentResolver cp = activity.getContentResolver();
                Cursor c = cp.query(u, null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    // An empty result means no row with that id exists, so nothing is changed.
                    if (!c.isAfterLast()) {
                        try {
                            String path = c.getString(c.getColumnIndex("_data"));
                            if (path != null) {
                                File f = new File(path);
                                if (f.exists() && f.isFile()) {
                                    f.delete();
                                }
                            }
                            // Re-insert the download with the old entry's data
                            ContentValues values = new ContentValues();
                            values.put("uri", c.getString(c.getColumnIndex("uri")));
                            values.put("hint", c.getString(c.getColumnIndex("hint")));
                            values.put("mimetype", c.getString(c.getColumnIndex("mimetype")));
                            // Control 0 is the value DownloadCursorAdapter reads as running, so
                            // the new row shows as an active download.
                            values.put("control", 0);
                            values.put("title", c.getString(c.getColumnIndex("title")));
                            values.put("artist", c.getString(c.getColumnIndex("artist")));
                            values.put("album", c.getString(c.getColumnIndex("album")));
                            // Every value has already been copied out of the cursor before the old
                            // row is deleted. The copy is then inserted at the provider's base
                            // URI, not at the old row's URI.
                            activity.getContentResolver().delete(
                                    Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId), null, null);
                            activity.getContentResolver().insert(DownloadProvider.CONTENT_URI, values);
                        } catch (Exception ex) {
                            // Any exception from the reads or the provider calls is logged, and
                            // finally still closes the cursor.
                            DebugLog.error("MuzicWizard", ex.toString());
                        } finally {
                            c.close();
                        }
                    } else {
                        c.close();
                    }
                }
                break;
            case 1:
                // u, cp and c were declared under case 0. All switch cases share one block scope,
                // so case 1 assigns them afresh.
                u = Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId);
                cp = activity.getContentResolver();
                c = cp.query(u, null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        String path = c.getString(c.getColumnIndex("_data"));
                        if (path != null) {
                            File f = new File(path);
                            if (f.exists() && f.isFile()) {
                                f.delete();
                            }
                        }
                        activity.getContentResolver().delete(
                                Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId), null, null);
                    }
                    // In this branch the cursor is closed after the deletions, and also when the
                    // result is empty.
                    c.close();
                }
                break;
        }
    }
    
    final DownloadActivity activity;
}
