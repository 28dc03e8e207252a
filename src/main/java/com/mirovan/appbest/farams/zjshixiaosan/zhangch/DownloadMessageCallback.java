/*
 * Requeries the downloads for any message, whatever its what value. It passes the adapter's query
 * handler so the result can return through DownloadQueryHandler to swapCursor.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.os.Handler;
import android.os.Message;

class DownloadMessageCallback implements Handler.Callback {
    
    DownloadMessageCallback(DownloadActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        activity.queryDownloads(activity.adapter.getQueryHandler());
        return true;
    }
    
    final DownloadActivity activity;
}
