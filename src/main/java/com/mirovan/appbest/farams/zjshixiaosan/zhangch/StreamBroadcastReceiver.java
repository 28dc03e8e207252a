/*
 * Receives the stream status broadcasts registered by OpenStreamServiceConnection. Unless an
 * exception is thrown, it finishes StreamStarterActivitys in both cases. The playback-complete
 * action shows a failure toast. Any other action starts playback and opens
 * SearchMusicPlayerActivity with the stream details from the launch extras.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.PlaybackState;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicUtils;

class StreamBroadcastReceiver extends BroadcastReceiver
{

    final StreamStarterActivitys activity;

    StreamBroadcastReceiver(StreamStarterActivitys activity)
    {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        try
        {
        // This action must match, character for character, the one added to the filter in
        // OpenStreamServiceConnection.
        if (intent.getAction().equals("com.mirovan.appbest.farams.zjshixiaosan.zhangchplaybackcomplete"))
        {
            CharSequence text = activity.getString(R.string.fail_to_start_stream);
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        Bundle bundle = activity.getIntent().getExtras();
        long[] songList = bundle.getLongArray("songlist");
        PlaybackState.status = 0;
        // A non-empty "songlist" plays the whole list from the "position" extra, and an empty one
        // plays the opened stream. A missing "songlist" is null, so reading its length throws, the
        // catch below prints the trace, and the activity stays open.
        if (songList.length > 0)
        {
            int position = bundle.getInt("position");
            MusicUtils.playAll(activity.getApplicationContext(), songList, position);
        } else
        {
            MusicUtils.service.play();
        }
        SearchMusicPlayerActivity.start(activity, bundle.getString("url"), bundle.getString("song"), bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"));
        activity.finish();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
