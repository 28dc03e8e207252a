package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.Intent;

import java.io.IOException;

/**
 * Plays on this device through the service's MultiPlayer: load prepares a source, execute starts
 * it.
 */
class LocalDeviceMediaPlayer {
    final PlaybackService service;

    LocalDeviceMediaPlayer(PlaybackService service) {
        this.service = service;
    }

    /**
     * Blocks until the source is prepared; a failure reaches LoadTask, which reports loaderror.
     */
    void load(String url) throws IOException {
        service.stop();
        PlaybackService.player.setDataSource(url);
        if (!PlaybackService.player.isInitialized()) {
            throw new IOException("Cannot open " + url);
        }
        service.sendBroadcast(new Intent("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.preloadcomplete"));
    }

    void execute() {
        service.play();
    }
}
