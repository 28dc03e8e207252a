/*
 * Treats each message's what field as the new track position and reloads the track info. Returning
 * true keeps the Handler from handling the message itself.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.os.Handler;
import android.os.Message;

class StateMessageHandler implements Handler.Callback {
		final MusicPlayerActivity activity;

		StateMessageHandler(MusicPlayerActivity musicPlayerActivity) {
			activity = musicPlayerActivity;
		}

		public boolean handleMessage(Message msg) {
            activity.position = msg.what;
            activity.loadTrackInfo();
            return true;
        }
    }
