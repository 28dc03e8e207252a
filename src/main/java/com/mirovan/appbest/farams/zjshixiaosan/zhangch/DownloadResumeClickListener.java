/*
 * Handles the two-item dialog for the download with currentDownloadId. Item 0 resumes it by
 * setting control back to 0. Item 1 deletes its file, when that is an existing regular file, and
 * then its provider row.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider;

import java.io.File;

class DownloadResumeClickListener implements DialogInterface.OnClickListener {
    
    DownloadResumeClickListener(DownloadActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ContentValues values = new ContentValues();
                // DownloadCursorAdapter reads control 0 as running, so after a requery the row
                // shows progressBar again.
                values.put("control", 0);
                activity.getContentResolver().update(Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId), values, null, null);
                break;
            case 1:
                Uri uri = Uri.parse(DownloadProvider.CONTENT_URI + "/" + activity.currentDownloadId);
                ContentResolver cr = activity.getContentResolver();
                Cursor c = cr.query(uri, null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    // With no matching row nothing is deleted, and the cursor is closed after the
                    // deletions in either case.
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
                    c.close();
                }
                break;
        }
    }
    
    final DownloadActivity activity;
}
