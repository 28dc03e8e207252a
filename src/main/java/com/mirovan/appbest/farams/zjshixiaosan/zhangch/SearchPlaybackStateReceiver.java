/*
 * Keeps the search player screen in step with playback broadcasts. A metadata change refreshes
 * duration and buttons and restarts the progress loop. Playback completion cancels notification
 * 101 and closes the screen, play-state and async-open events refresh the buttons, and other
 * actions are ignored.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SearchPlaybackStateReceiver extends BroadcastReceiver {
    final SearchMusicPlayerActivity activity;

    SearchPlaybackStateReceiver(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Actions are compared with equals against exact strings, so senders must use identical
        // ones.
        if ("com.mirovan.appbest.farams.zjshixiaosan.zhangchmetachanged".equals(action)) {

            activity.updateDuration();
            activity.updatePlayButtons();
            // A 1 ms delay runs the next progress update almost at once for the new track.
            activity.queueNextRefresh(1);
        } else if ("com.mirovan.appbest.farams.zjshixiaosan.zhangchplaybackcomplete".equals(action)) {

            NotificationManager mgr = (NotificationManager) activity.getSystemService(android.app.Service.NOTIFICATION_SERVICE);

            mgr.cancel(101);
            activity.finish();
        } else if ("com.mirovan.appbest.farams.zjshixiaosan.zhangchplaystatechanged".equals(action)) {
            activity.updatePlayButtons();
        } else if ("com.mirovan.appbest.farams.zjshixiaosan.zhangch.asyncopencomplete".equals(action)) {
            activity.updatePlayButtons();
        }
    }
}
