/*
 * Prepares stream playback once the activity's service is bound. It registers the activity's
 * status receiver for four stream actions, stops other playback, and starts a SerializeListTask
 * that it stores on the activity.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

class StreamServiceConnection implements ServiceConnection {
		final NetStreamStarterActivity activity;

		StreamServiceConnection(NetStreamStarterActivity netStreamStarterActivity) {
			this.activity = netStreamStarterActivity;
		}

		/**
		 * When bound, it listens for stream broadcasts, stops any PlaybackService playback,
		 * then starts SerializeListTask.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.asyncopencomplete");
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.preloadcomplete");
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.loaderror");
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_playbackcomplete");
            // The receiver is registered with a copy of the filter. Each action string must match
            // the sender's exactly, punctuation included.
            activity.registerReceiver(activity.mStatusListener, new IntentFilter(intentFilter));
            if (PlaybackService.instance != null) {
                if(PlaybackService.instance.isPlaying()) {
                    PlaybackService.instance.stop();
                }
            }
            activity.serializeTask = new SerializeListTask(activity);
            activity.serializeTask.execute();
        }

        /**
         * Disconnection does nothing, and the receiver stays registered.
         */
        public void onServiceDisconnected(ComponentName name) {

        }
    }
