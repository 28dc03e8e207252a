package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

/**
 * Runs the player's execute step on whatever thread runs this task.
 */
class ExecuteTask implements Runnable {
    final LocalDeviceMediaPlayer player;

    ExecuteTask(LocalDeviceMediaPlayer localDeviceMediaPlayer) {
        player = localDeviceMediaPlayer;
    }

    @Override
    public void run() {
        player.execute();
    }
}
