/*
 * Starts a new WriteTagsTask for each click and records it in the activity's writeTaskRef, which
 * the task's finishWrite clears before finishing the activity.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Starts writing the edited tags in the background.
 */
class SaveClickListener implements View.OnClickListener {
    
    SaveClickListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View arg0) {
        // A new task is needed each time, since an AsyncTask instance can be executed only once.
        WriteTagsTask task = new WriteTagsTask(activity);
        activity.writeTaskRef = new WeakReference<>(task);
        task.execute();
    }
    
    final EditActivity activity;
}
