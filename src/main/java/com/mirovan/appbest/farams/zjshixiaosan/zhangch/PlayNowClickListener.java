/*
 * Plays the song chosen in the song list's action dialog. Any running playback is stopped and its
 * notification removed, the play is recorded, and MusicPlayerActivity starts with the list's
 * parallel arrays and the selected index. position and songIds are read from SongListActivity,
 * where SongItemClickListener set them just before the dialog opened.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

class PlayNowClickListener
    implements android.view.View.OnClickListener
{

    final SongItemClickListener parent;
    final Dialog dialog;

    PlayNowClickListener(SongItemClickListener parent, Dialog dialog)
    {
        super();
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // Stopping is wrapped in a try, so an exception from the shared static player is swallowed
        // and the new playback still starts.
        if (PlaybackService.player != null)
            try
            {
                if (PlaybackService.player.isPlaying())
                {
                    NotificationManager notificationmanager = (NotificationManager)parent.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // This is the same notification id, 101, that PlayPositionClickListener
                    // cancels before stopping the player.
                    notificationmanager.cancel(101);
                    PlaybackService.player.stop();
                }
            }
            catch (Exception exception) { }
        parent.activity.recordPlay(parent.activity.songIds[parent.activity.position]);
        // SongItemClickListener empties playedIds on every row tap, so after this line it holds
        // just this song's id and a comma, for example "42,".
        parent.activity.playedIds.append(parent.activity.songIds[parent.activity.position]).append(",");
        Intent intent = new Intent(parent.activity, MusicPlayerActivity.class);
        intent.putExtra("_ids", parent.activity.songIds);
        intent.putExtra("_titles", parent.activity.titles);
        intent.putExtra("_artists", parent.activity.songArtists);
        intent.putExtra("_albums", parent.activity.songAlbums);
        intent.putExtra("position", parent.activity.position);
        parent.activity.startActivity(intent);
        dialog.dismiss();
    }
}
