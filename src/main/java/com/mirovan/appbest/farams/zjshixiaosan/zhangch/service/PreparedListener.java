package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.Intent;
import android.media.MediaPlayer;

/**
 * Broadcasts the track's length (ms) as "duration" each time the player finishes preparing.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
    final MusicService service;

    PreparedListener(MusicService musicService) {
        service = musicService;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Intent in = new Intent("com.mirovan.appbest.farams.zjshixiaosan.zhangch.duration");
        in.putExtra("duration", mp.getDuration());
        service.sendBroadcast(in);
    }
}
