/*
 * Pauses playback while a call rings or is active, and resumes it when the phone goes idle if it
 * was playing before.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {
    final PlaybackService service;

    PhoneCallListener(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // The OR keeps an earlier true: ringing pauses playback, so at off-hook isPlaying is
            // false, but the flag set while ringing survives.
            service.resumeAfterCall = service.isPlaying() || service.resumeAfterCall;
            service.pause();
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            service.resumeAfterCall = service.isPlaying() || service.resumeAfterCall;
            service.pause();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (service.resumeAfterCall) {
                service.resume();
                service.resumeAfterCall = false;
            }
        }
    }
}
