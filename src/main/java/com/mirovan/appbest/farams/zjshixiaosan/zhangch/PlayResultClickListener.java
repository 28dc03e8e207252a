/*
 * Plays a search result. If the music service's player is playing, it is stopped, a
 * stop-foreground broadcast is sent and notification 1100 is cancelled. Once the static URL is
 * known, any earlier resolve task is cancelled and a new one is started with the static url,
 * title, artist and album and the result's source.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SongResolveTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicService;

/**
 * Play option for a search result. It stops current playback, then resolves the song URL with
 * downloadMode false.
 */
class PlayResultClickListener implements View.OnClickListener {
    final SearchResultActivity0 activity;
    final SongInfo task;
    final Dialog dialog;

    PlayResultClickListener(SearchResultActivity0 activity, SongInfo task, Dialog dialog) {
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (MusicService.player != null) {
            if (MusicService.player.isPlaying()) {
                MusicService.player.stop();
                Intent stopIntent = new Intent(
                        "com.mirovan.appbest.farams.zjshixiaosan.zhangch.StopForeground");
                activity.sendBroadcast(stopIntent);
                NotificationManager mgr = (NotificationManager) activity.getSystemService(Service.NOTIFICATION_SERVICE);

                // 1100 is the notification id cleared here; the recent-list play path clears 101
                // instead.
                mgr.cancel(1100);

            }
        }
        // Until url is set, nothing happens and the dialog stays open.
        if (SearchResultActivity0.url != null) {
            // A previous resolve, if any, is cancelled with interruption before the field is
            // replaced.
            if (activity.resolveTask != null)
                activity.resolveTask.cancel(true);
            // downloadMode false marks this resolve on the shared activity as playback; the
            // download path sets it to true.
            activity.downloadMode = false;
            activity.resolveTask = new SongResolveTask(activity);
            // From API 11, execute runs tasks one at a time on a serial executor. The thread pool
            // is chosen here so this resolve does not wait behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                activity.resolveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SearchResultActivity0.url, SearchResultActivity0.title, SearchResultActivity0.artist, SearchResultActivity0.album, task.source);
            else
                activity.resolveTask.execute(SearchResultActivity0.url, SearchResultActivity0.title, SearchResultActivity0.artist, SearchResultActivity0.album, task.source);

            // The dialog closes only when a resolve was started.
            dialog.dismiss();
        }

    }
}
