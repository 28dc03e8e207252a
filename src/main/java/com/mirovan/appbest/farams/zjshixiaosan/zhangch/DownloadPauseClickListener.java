/*
 * Handles the two-item dialog for the download with the activity's currentDownloadId. Item 0
 * pauses it by setting its control column to 1, and item 1 deletes both its downloaded file and
 * its provider row. Any other which value does nothing.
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

class DownloadPauseClickListener implements DialogInterface.OnClickListener {
    
    DownloadPauseClickListener(DownloadActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ContentValues values = new ContentValues();
                // DownloadCursorAdapter treats only control 0 as running, so once the list is
                // requeried this row is drawn with progressBar2.
                values.put("control", 1);
                activity.getContentResolver().update(Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId), values, null, null);
                break;
            case 1:
                Uri uri = Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId);
                ContentResolver cr = activity.getContentResolver();
                Cursor c = cr.query(uri, null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        String path = c.getString(c.getColumnIndex("_data"));
                        // The cursor is closed as soon as the path is read, before the file and
                        // the row are deleted.
                        c.close();
                        if (path != null) {
                            File f = new File(path);
                            // Only an existing regular file is removed. When the file is missing
                            // or is a directory, the row is still deleted.
                            if (f.exists() && f.isFile()) {
                                boolean d = f.delete();
                                DebugLog.error("AAA", "AAA:isdelte:" + d);
                            }
                        }
                        activity.getContentResolver().delete(
                                Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId), null, null);
                    } else {
                        // An empty result means no row has that id, so nothing is deleted.
                        c.close();
                    }
                }
                break;
        }
    }
    
    final DownloadActivity activity;
}
