/*
 * Turns broadcast intents into playback calls on the PlaybackService given at construction. Each
 * command can arrive either as a "command" string extra or as a full action string. The if-chain
 * tests them in order, the first match wins, and an intent matching nothing is ignored.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

class CommandReceiver extends BroadcastReceiver {
    final PlaybackService service;

    CommandReceiver(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String command = intent.getStringExtra("command");
        DebugLog.error(getClass().getName(), "intent received, action: {" + action + "} command: {" + command + "}");
        // Comparing from the literal side means a missing extra or action (null) just fails the
        // test instead of throwing.
        if ("next".equals(command)
                || "com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.next".equals(action)) {
            service.next();
        } else if ("previous".equals(command)
                || "com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.previous"
                .equals(action)) {
            service.previous();
        } else if ("togglepause".equals(command)
                || "com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.togglepause"
                .equals(action)) {
            // Resuming goes through the three-argument play with the stored url, title and artist,
            // unlike the "play" branch below, which calls the no-argument play.
            if (service.isPlaying()) {
                service.pause();
            } else {
                service.play(service.currentUrl, service.currentTitle, service.currentArtist);
            }
        } else if ("play".equals(command)
                || "com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.play"
                .equals(action)) {
            service.play();
        } else if ("pause".equals(command)
                || "com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.pause"
                .equals(action)) {
            service.pause();
        } else if ("stop".equals(command)) {
            service.stop();
        }
    }
}
