/*
 * When the playback service is bound, refreshes the player screen's duration and play buttons; a
 * disconnect does nothing.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlaybackServiceConnection implements ServiceConnection {
    final SearchMusicPlayerActivity activity;

    PlaybackServiceConnection(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        activity.updateDuration();
        activity.updatePlayButtons();
    }

    public void onServiceDisconnected(ComponentName arg0) {
    }
}
