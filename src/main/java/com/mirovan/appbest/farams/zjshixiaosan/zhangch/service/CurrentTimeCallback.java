package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handles message 1 of the service's timeHandler: broadcasts the player's position (ms) as
 * "currentTime", then schedules the next message 1 a second later while the player plays.
 */
class CurrentTimeCallback implements Handler.Callback {
    final MusicService service;
    final Intent intent;

    CurrentTimeCallback(MusicService musicService, Intent intent) {
        service = musicService;
        this.intent = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            return false;
        }
        // Each start request posts a message 1; dropping the pending ones keeps a single chain.
        service.timeHandler.removeMessages(1);
        // The player is gone once the service is destroyed.
        if (MusicService.player != null) {
            intent.putExtra("currentTime", MusicService.player.getCurrentPosition());
            service.sendBroadcast(intent);
            if (MusicService.player.isPlaying()) {
                service.timeHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        return true;
    }
}
