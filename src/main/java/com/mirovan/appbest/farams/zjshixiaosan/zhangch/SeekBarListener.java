package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.os.SystemClock;
import android.widget.SeekBar;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final SearchMusicPlayerActivity activity;

    SeekBarListener(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }

    public void onStartTrackingTouch(SeekBar bar) {
        // Resetting lastSeekEventTime to 0 lets the first drag event seek immediately.
        activity.lastSeekEventTime = 0;
        activity.fromTouch = true;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser && PlaybackService.instance != null) {
            long now = SystemClock.elapsedRealtime();
            // seek at most once every 250 ms while the user drags
            if (now - activity.lastSeekEventTime > 250L) {
                activity.lastSeekEventTime = now;
                // Progress is on a 0 to 1000 scale. For example, duration 240000 with progress 250
                // gives 60000.
                activity.position = activity.duration * progress / 1000;
                PlaybackService.instance.seekTo(activity.position);
                // fromTouch stays true during a touch drag, so this branch runs only for user
                // changes made outside a drag.
                if (!activity.fromTouch) {
                    activity.updateProgress();
                    activity.position = -1;
                }
            }
        }
    }

    public void onStopTrackingTouch(SeekBar bar) {
        // -1 marks that no seek is pending.
        activity.position = -1;
        activity.fromTouch = false;
    }
}
