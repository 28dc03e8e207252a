package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.Intent;

import java.io.IOException;

class LoadTask implements Runnable {

    final LocalDeviceMediaPlayer player;
    final String source;

    LoadTask(LocalDeviceMediaPlayer localDeviceMediaPlayer, String s) {
        player = localDeviceMediaPlayer;
        source = s;
    }

    @Override
    public void run() {
        try {
            player.load(source);
        } catch (IOException ex) {
            Intent intent = new Intent("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.loaderror");
            intent.putExtra("error_message", ex.getMessage());
            player.context.sendBroadcast(intent);
        }
    }
}
