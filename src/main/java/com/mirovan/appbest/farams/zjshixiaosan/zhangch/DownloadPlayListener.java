/*
 * Handles the Play now button. It stops any current PlaybackService playback, then opens
 * MusicPlayerActivity with the list arrays and the tapped position, and closes the dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

class DownloadPlayListener implements View.OnClickListener {
    final DownloadItemClickListener owner;
    final int position;
    final Dialog dialog;

    DownloadPlayListener(DownloadItemClickListener owner, int position, Dialog dialog) {
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        DebugLog.info("LW", "" + owner.activity.songIds[position]);
        // instance is null when the service is not running, and only active playback is stopped.
        // Notification 101 is cancelled before the stop.
        if (PlaybackService.instance != null) {
            if (PlaybackService.instance.isPlaying()) {
                final NotificationManager notificationManager = (NotificationManager) owner.activity
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(101);
                PlaybackService.instance.stop();
            }
        }
        // The player receives the whole arrays plus an index rather than a single song, so it
        // starts at this position within the list.
        Intent in = new Intent(owner.activity, MusicPlayerActivity.class);
        in.putExtra("_ids", owner.activity.songIds);
        in.putExtra("_titles", owner.activity.titles);
        in.putExtra("_artists", owner.activity.artists);
        in.putExtra("_albums", owner.activity.albums);
        in.putExtra("position", position);
        owner.activity.startActivity(in);
        dialog.dismiss();
        // Logs the same song id as the entry log, at error level.
        DebugLog.error("idsss", ""+owner.activity.songIds[position]
                    );

    }
}
