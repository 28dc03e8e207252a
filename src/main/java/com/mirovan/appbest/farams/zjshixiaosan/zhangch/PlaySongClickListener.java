/*
 * Play button of the recent-song dialog. If the playback service's player is playing, it cancels
 * notification 101 and stops the player. It then opens MusicPlayerActivity with the activity's
 * parallel id, title, artist and album arrays and the tapped position.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

class PlaySongClickListener implements View.OnClickListener {
    final RecentItemClickListener outer;
    final int position;
    final Dialog dialog;

    PlaySongClickListener(RecentItemClickListener outer, int position, Dialog dialog) {
        this.outer = outer;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Logs the song id here and again after the launch; both reads use the same position.
        DebugLog.info("LW", outer.activity.playIds[position] + "");
        if (PlaybackService.player != null) {

            if (PlaybackService.player.isPlaying()) {
                NotificationManager mgr = (NotificationManager) outer.activity.getSystemService(Service.NOTIFICATION_SERVICE);

                mgr.cancel(101);
                PlaybackService.player.stop();

            }
        }
        // The position extra indexes all four arrays, so they must keep the same length and order.
        Intent intent = new Intent(outer.activity, MusicPlayerActivity.class);
        intent.putExtra("_ids", outer.activity.playIds);
        intent.putExtra("_titles", outer.activity.titles);
        intent.putExtra("_artists", outer.activity.artists);
        intent.putExtra("_albums", outer.activity.albums);
        intent.putExtra("position", position);
        outer.activity.startActivity(intent);
        dialog.dismiss();
        DebugLog.error("idsss", outer.activity.playIds[position] + "");


    }
}
