/*
 * Plays a row from the artist-item list's action dialog, using the index fixed when this listener
 * was built. Unlike PlayNowClickListener, it takes the index from its own field, sends the
 * activity's artists and albums arrays, records no play, and does not guard the player stop with a
 * try.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

class PlayPositionClickListener
    implements android.view.View.OnClickListener
{

    final ArtistItemClickListener owner;
    final int position;
    final Dialog dialog;

    PlayPositionClickListener(ArtistItemClickListener owner, int position, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // songIds[position] is read first, so an out-of-range index throws before playback is
        // touched.
        DebugLog.info("LW", String.valueOf(owner.activity.songIds[position]));
        // Playback is stopped, and notification 101 cancelled, only when the shared static player
        // exists and is playing.
        if (PlaybackService.player != null && PlaybackService.player.isPlaying())
        {
            NotificationManager notificationmanager = (NotificationManager)owner.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationmanager.cancel(101);
            PlaybackService.player.stop();
        }
        // The songIds, titles, artists and albums arrays must share index order with position.
        Intent intent = new Intent(owner.activity, MusicPlayerActivity.class);
        intent.putExtra("_ids", owner.activity.songIds);
        intent.putExtra("_titles", owner.activity.titles);
        intent.putExtra("_artists", owner.activity.artists);
        intent.putExtra("_albums", owner.activity.albums);
        intent.putExtra("position", position);
        // The dialog is dismissed only after startActivity returns.
        owner.activity.startActivity(intent);
        dialog.dismiss();
        DebugLog.error("idsss", String.valueOf(owner.activity.songIds[position]));
    }
}
