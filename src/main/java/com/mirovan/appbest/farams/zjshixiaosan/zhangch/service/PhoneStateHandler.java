package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses playback while the phone rings or a call is on, and plays on when the call ends if it
 * paused it.
 */
class PhoneStateHandler extends PhoneStateListener {
    final MusicService service;
    private boolean resumeAfterCall = false;

    PhoneStateHandler(MusicService musicService) {
        service = musicService;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (MusicService.player == null) {
            return;
        }
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Ringing then off-hook: the second call finds the player paused, so the flag is kept.
            if (MusicService.player.isPlaying()) {
                resumeAfterCall = true;
                service.pausePlayback();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && resumeAfterCall) {
            resumeAfterCall = false;
            service.startPlayback();
        }
    }
}
