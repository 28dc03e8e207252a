/*
 * When a track completes, takes the service wake lock for at most 30 seconds, then queues messages
 * 1 and 2 on the player's handler in that order. The timeout lets the lock lapse on its own if it
 * is never released.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MultiPlayer multiPlayer;

    CompletionListener(MultiPlayer multiPlayer) {
        this.multiPlayer = multiPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        multiPlayer.service.wakeLock.acquire(30000);
        multiPlayer.handler.sendEmptyMessage(1);
        multiPlayer.handler.sendEmptyMessage(2);
    }
}
