/*
 * Reacts to every broadcast it receives, without reading the intent, by sending empty message 0 to
 * the download activity's handler. The refresh then runs on that handler's thread.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaReceiver extends BroadcastReceiver {
    
    MediaReceiver(DownloadActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handler.sendEmptyMessage(0);
    }
    
    final DownloadActivity activity;
}
