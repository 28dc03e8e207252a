/*
 * Pauses the MusicService through pausePlayback on any broadcast it is registered for, but only
 * while the shared static player exists and is playing.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses playback when a call is answered.
 */
class AnswerReceiver extends BroadcastReceiver {
    final MusicService service;

    AnswerReceiver(MusicService musicService) {
        service = musicService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The static player can be null, so it is checked before isPlaying is called.
        if (MusicService.player != null && MusicService.player.isPlaying()) {
            service.pausePlayback();
        }
    }
}
