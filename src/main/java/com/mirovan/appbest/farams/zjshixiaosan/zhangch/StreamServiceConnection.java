package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicServiceManager;

class StreamServiceConnection implements ServiceConnection {
		final NetStreamStarterActivity activity;

		StreamServiceConnection(NetStreamStarterActivity netStreamStarterActivity) {
			this.activity = netStreamStarterActivity;
		}

		/**
		 * When bound, it listens for stream broadcasts, stops any MusicServiceManager playback,
		 * then starts SerializeListTask.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
            IntentFilter intentFilter = new IntentFilter();
            // Action strings must match the sender exactly, and the playback-complete action has
            // no dot after "streaming_".
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.asyncopencomplete");
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.preloadcomplete");
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_.loaderror");
            intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchstreaming_playbackcomplete");
            activity.registerReceiver(activity.receiver, new IntentFilter(intentFilter));
            if (MusicServiceManager.instance != null) {
                if(MusicServiceManager.instance.isPlaying()) {
                    MusicServiceManager.instance.stopPlayback();
                }
            }
            activity.searchTask = new SerializeListTask(activity);
            activity.searchTask.execute();
        }

        public void onServiceDisconnected(ComponentName name) {

        }
    }
