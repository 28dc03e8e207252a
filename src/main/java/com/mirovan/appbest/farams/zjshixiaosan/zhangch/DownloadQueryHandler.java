/*
 * Receives completed asynchronous queries and hands each result cursor to the owning adapter's
 * activity through swapCursor. The token and cookie are ignored.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class DownloadQueryHandler extends AsyncQueryHandler {
    
    public DownloadQueryHandler(DownloadCursorAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }
    
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // adapter.activity is read when the query completes, so an activity set later through
        // setActivity receives the cursor.
        adapter.activity.swapCursor(cursor);
    }
    
    final DownloadCursorAdapter adapter;
}
