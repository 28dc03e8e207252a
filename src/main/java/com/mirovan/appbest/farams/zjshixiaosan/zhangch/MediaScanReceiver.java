package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the scan that scanMedia starts. When the scanner finishes, the progress dialog closes,
 * the receiver unregisters itself and the song list is reloaded.
 */
class MediaScanReceiver extends BroadcastReceiver {

    MediaScanReceiver(SongListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            activity.scanDialog.dismiss();
            activity.unregisterReceiver(this);
            activity.loadSongs();
        }
    }

    final SongListActivity activity;
}
