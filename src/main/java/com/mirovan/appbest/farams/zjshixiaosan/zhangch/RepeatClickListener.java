/*
 * Handles the repeat button by calling setLoopMode with the player's current static loopMode.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {
		final MusicPlayerActivity activity;

		RepeatClickListener(MusicPlayerActivity musicPlayerActivity) {
			activity = musicPlayerActivity;
		}

		@Override
        public void onClick(View v) {
            activity.setLoopMode(MusicPlayerActivity.loopMode);
        }
    }
