/*
 * Each time it runs, it reschedules activity.progressUpdater on the UI handler 100 ms later, so
 * once posted it keeps repeating until removed.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

class ProgressUpdater implements Runnable {
		final MusicPlayerActivity activity;

		ProgressUpdater(MusicPlayerActivity musicPlayerActivity) {
			activity = musicPlayerActivity;
		}

		public void run() {
            activity.uiHandler.postDelayed(activity.progressUpdater, 100);
        }
    }
