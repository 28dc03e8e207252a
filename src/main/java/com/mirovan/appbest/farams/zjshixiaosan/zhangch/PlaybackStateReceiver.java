/*
 * Applies playback broadcasts to MusicPlayerActivity. Time and duration updates drive the time
 * labels and the seek bar, the update and next actions switch the current position, and the
 * end-repeat action stops playback and closes the player.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicService;

class PlaybackStateReceiver extends BroadcastReceiver {
		final MusicPlayerActivity activity;

		PlaybackStateReceiver(MusicPlayerActivity musicPlayerActivity) {
			this.activity = musicPlayerActivity;
		}

		public void onReceive(Context context, Intent intent) {
            Intent i;
            String action = intent.getAction();
            // The current time sets the seek bar's progress on the same scale as the duration set
            // as its max, so 30000 out of 120000 fills a quarter.
            if (action.equals(MusicPlayerActivity.currentTimeAction)) {
                final int currentTime = intent.getExtras().getInt("currentTime");
                activity.currentTimeView.setText(activity.formatTime(currentTime));
                activity.seekBar.setProgress(currentTime);
            } else if (action.equals(MusicPlayerActivity.durationAction)) {
                final int duration = intent.getExtras().getInt("duration");
                activity.seekBar.setMax(duration);
                activity.totalTimeView.setText(activity.formatTime(duration));
            } else if (action.equals(6)) {
                activity.playNext();
            } else if (action.equals(MusicPlayerActivity.updateAction)) {
                activity.position = intent.getExtras().getInt("position");
                activity.setupPlayback();
            }
            if (action.equals("com.mirovan.appbest.farams.zjshixiaosan.zhangch.next")) {
                activity.position = intent.getExtras().getInt("position");
                activity.startPlayback();
            }
            // The notification is cancelled and the activity finished even when no MusicService
            // player exists. StopForeground is broadcast only after a player was stopped.
            if (action.equals(MusicPlayerActivity.endRepeatAction)) {
                final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1100);
                if (MusicService.player != null) {
                    MusicService.player.stop();
                    i = new Intent("com.mirovan.appbest.farams.zjshixiaosan.zhangch.StopForeground");
                    activity.sendBroadcast(i);
                }
                activity.finish();
            }
        }
    }
