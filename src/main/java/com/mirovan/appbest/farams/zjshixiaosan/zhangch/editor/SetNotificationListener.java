/*
 * A dialog click listener that ignores which button was pressed. It writes uri as the system's
 * default notification sound and then calls finishEditing on the edit activity it was built with.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * On any button, stores uri as a system default sound, then ends editing.
 */
class SetNotificationListener
implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final Uri uri;

     SetNotificationListener(RingdroidEditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity serves as the Context through which the system setting is written.
        RingtoneManager.setActualDefaultRingtoneUri(this.activity, RingtoneManager.TYPE_NOTIFICATION, this.uri);
        this.activity.finishEditing();
    }
}
