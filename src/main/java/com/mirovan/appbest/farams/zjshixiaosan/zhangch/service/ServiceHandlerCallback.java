/*
 * Handles service messages. Message 1 skips to the next track, 2 releases the service wake lock,
 * and 4 fades the volume in. Other codes are ignored, and returning true marks every message as
 * consumed.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.os.Handler;
import android.os.Message;

class ServiceHandlerCallback implements Handler.Callback {
    final PlaybackService service;
    /**
     * Volume of the current fade, from 0 to 1; it starts at full, so a fade message while already
     * playing just clamps back to 1.
     */
    float currentVolume;

    ServiceHandlerCallback(PlaybackService service) {
        this.service = service;
        currentVolume = 1.0f;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                service.next();
                break;
            case 2:
                service.wakeLock.release();
                break;
            case 4:
                // Fade the volume in, starting playback silently first if needed
                if (!service.isPlaying()) {
                    currentVolume = 0.0f;
                    PlaybackService.player.setVolume(currentVolume);
                    service.play(service.currentUrl, service.currentTitle, service.currentArtist);
                    service.handler.sendEmptyMessageDelayed(4, 10);
                    break;
                }
                // Each step adds 0.01 every 10 ms, so a fade from 0 takes about 100 steps, roughly
                // one second; float rounding may add one step before the clamp to 1.0.
                currentVolume += .01f;
                if (currentVolume < 1.0f) {
                    service.handler.sendEmptyMessageDelayed(4, 10);
                } else {
                    currentVolume = 1.0f;
                }
                PlaybackService.player.setVolume(currentVolume);
                break;
            default:
                break;
        }
        return true;
    }
}
