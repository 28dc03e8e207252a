/*
 * Handles MediaPlayer errors for MultiPlayer. When the media server dies, the shared static player
 * is released and replaced by a fresh one with the same wake mode, and initialized is cleared.
 * Message 3 is then posted to the player's handler after 2000 ms. Every other error is only
 * logged.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.media.MediaPlayer;
import android.os.PowerManager;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

class ErrorCallback implements MediaPlayer.OnErrorListener {
    final MultiPlayer multiPlayer;

    ErrorCallback(MultiPlayer multiPlayer) {
        this.multiPlayer = multiPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                multiPlayer.initialized = false;
                PlaybackService.mediaPlayer.release();
                PlaybackService.mediaPlayer = new MediaPlayer();
                PlaybackService.mediaPlayer.setWakeMode(multiPlayer.service, PowerManager.PARTIAL_WAKE_LOCK);
                multiPlayer.handler.sendMessageDelayed(multiPlayer.handler.obtainMessage(3), 2000);
                break;
            }
            default: {
                DebugLog.debug("MultiPlayer", "Error: " + what + "," + extra);
                // Returning false lets the platform call the completion listener, if one is set;
                // the true below marks the server-died case as handled.
                return false;
            }
        }
        return true;
    }
}
