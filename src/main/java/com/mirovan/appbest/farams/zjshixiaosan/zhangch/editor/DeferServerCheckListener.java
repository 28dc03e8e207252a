/*
 * Dialog click listener that postpones the next server check: it stores a new error threshold,
 * logs it, commits the preferences and finishes the activity.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

class DeferServerCheckListener
implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final SharedPreferences.Editor editor;
    final int errorCount;

     DeferServerCheckListener(RingdroidEditActivity activity, SharedPreferences.Editor editor, int errorCount) {
        this.activity = activity;
        this.editor = editor;
        this.errorCount = errorCount;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The threshold is twice the current count plus one, so an errorCount of 3 stores 7 under
        // err_server_check.
        this.editor.putInt("err_server_check", 2 * this.errorCount + 1);
        DebugLog.info("Ringdroid", 
        		"Won't check again until " + (2 * this.errorCount + 1) + " errors.");
        this.editor.commit();
        this.activity.finish();
    }
}
