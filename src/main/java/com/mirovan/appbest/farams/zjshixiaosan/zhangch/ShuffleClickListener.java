/*
 * Toggles MusicPlayerActivity's static shuffle flag, which all instances share, and updates the
 * shuffle button's image to match. The new flag is stored as "random_flag" in the private
 * "userState" preferences.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class ShuffleClickListener implements View.OnClickListener {
    
    ShuffleClickListener(MusicPlayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        SharedPreferences sp = activity.getSharedPreferences("userState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Flip shuffle status
        if (!MusicPlayerActivity.shuffleEnabled) {
            // Clear shuffle history
            for (int i = 0; i < activity.songIds.length; i++) {
                MusicPlayerActivity.shuffleHistory[i] = -1;
            }
            MusicPlayerActivity.shuffleEnabled = true;
            activity.shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
        } else {
            MusicPlayerActivity.shuffleEnabled = false;
            activity.shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_off);
        }
        editor.putBoolean("random_flag", MusicPlayerActivity.shuffleEnabled);
        // commit writes the preferences synchronously on this thread.
        editor.commit();
    }
    
    final MusicPlayerActivity activity;
}
