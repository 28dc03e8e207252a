/*
 * Turns stream status broadcasts into the next step for NetStreamStarterActivity. A load error or
 * a playback completion shows a toast and finishes the activity. Any other registered action also
 * finishes it, but a preload completion first passes the song details to the playback service and
 * opens the search player.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

class StreamStatusReceiver extends BroadcastReceiver {
		final NetStreamStarterActivity activity;

		StreamStatusReceiver(NetStreamStarterActivity netStreamStarterActivity) {
			this.activity = netStreamStarterActivity;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.loaderror")) {
                Toast.makeText(activity, "Link failed", Toast.LENGTH_LONG).show();
                DebugLog.error(getClass().getName(), "about to quit 4");
                activity.finish();
            }
            else if (action.equals("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_playbackcomplete")) {
                CharSequence text = activity.getString(R.string.fail_to_start_stream);
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                DebugLog.error(getClass().getName(), "about to quit 5");
                activity.finish();
            }
            else {
                // The track details come from the extras of the intent that launched the activity,
                // not from the broadcast.
                Bundle bundle = activity.getIntent().getExtras();
                if (action.equals("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.preloadcomplete")) {
                    // Track info is set only when the service is running, but the player screen
                    // starts either way.
                    if (PlaybackService.instance != null) {
                        PlaybackService.instance.setTrackInfo(bundle.getString("song"), bundle.getString("artist"), bundle.getString("album"));
                    }
                    SearchMusicPlayerActivity.start(activity, bundle.getString("url"), bundle.getString("song"), bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"));
                }
                // The async open complete action also reaches this line, and for it the only
                // effect is to finish.
                activity.finish();
            }
        }
    }
