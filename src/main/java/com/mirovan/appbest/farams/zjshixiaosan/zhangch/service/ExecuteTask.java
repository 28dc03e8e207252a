/*
 * Wraps player.execute() in a Runnable so a thread or handler can run it.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

class ExecuteTask implements Runnable {
    final LocalDeviceMediaPlayer player;

    ExecuteTask(LocalDeviceMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.execute();
    }
}
