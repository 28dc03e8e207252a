/*
 * Dialog click listener that passes the message and exception captured at construction to the
 * activity's showError when any button is clicked.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.content.DialogInterface;

class ShowErrorListener
implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final CharSequence message;
    final Exception error;

     ShowErrorListener(RingdroidEditActivity activity, CharSequence message, Exception error) {
        this.activity = activity;
        this.message = message;
        this.error = error;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showError(this.message, this.error);
    }
}
