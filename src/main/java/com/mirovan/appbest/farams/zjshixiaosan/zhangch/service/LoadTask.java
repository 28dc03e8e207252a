/*
 * Runnable that loads a url into the LocalDeviceMediaPlayer on whichever thread runs it.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.Intent;

import java.io.IOException;

class LoadTask implements Runnable {

    final LocalDeviceMediaPlayer player;
    final String url;

    LoadTask(LocalDeviceMediaPlayer player, String url) {
        this.player = player;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            player.load(url);
        } catch (IOException ex) {
            // An IOException is reported by broadcast, with its message, which may be null, as
            // "error_message"; other exceptions are not caught here.
            Intent intent = new Intent("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.loaderror");
            intent.putExtra("error_message", ex.getMessage());
            player.service.sendBroadcast(intent);
        }
    }
}
