/*
 * Dialog click listener that records in shared preferences that the server is allowed, commits
 * that edit and then finishes the activity.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AllowServerListener
implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final SharedPreferences.Editor editor;

     AllowServerListener(RingdroidEditActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored as 1 under err_server_allowed; commit writes synchronously, so the value is saved
        // before finish closes the activity.
        this.editor.putInt("err_server_allowed", 1);
        this.editor.commit();
        this.activity.finish();
    }
}
