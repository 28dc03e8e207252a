/*
 * Once an asynchronous prepare finishes, broadcasts the asyncopencomplete change through
 * PlaybackService.notifyChange; it does not start playback itself.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.media.MediaPlayer;

class PreparedCallback implements MediaPlayer.OnPreparedListener {
    final MultiPlayer multiPlayer;
    PreparedCallback(MultiPlayer multiPlayer) {
        this.multiPlayer = multiPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        PlaybackService.notifyChange(multiPlayer.service,
                "com.mirovan.appbest.farams.zjshixiaosan.zhangch.asyncopencomplete");
    }
}
