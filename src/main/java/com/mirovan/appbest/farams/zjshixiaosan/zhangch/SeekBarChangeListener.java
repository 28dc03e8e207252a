package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.SeekBar;

/**
 * Seeks the music service (op 4) to where the user moves the bar; progress is in milliseconds,
 * as the bar's max is the track's duration.
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final MusicPlayerActivity activity;

    SeekBarChangeListener(MusicPlayerActivity musicPlayerActivity) {
        activity = musicPlayerActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from the service's time broadcasts is not a seek.
        if (fromUser) {
            activity.seekPlayback(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
