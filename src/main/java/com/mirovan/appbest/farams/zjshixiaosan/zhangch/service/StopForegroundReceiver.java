package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the StopForeground broadcast the service leaves the foreground and its notification goes.
 */
class StopForegroundReceiver extends BroadcastReceiver {
    final MusicService service;

    StopForegroundReceiver(MusicService musicService) {
        service = musicService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.stopForegroundCompat();
    }
}
