/*
 * Dialog click listener that ends editing in the owning RingdroidEditActivity by calling
 * finishEditing, whichever button was pressed.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.content.DialogInterface;

class ActivityExitListener
implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;

     ActivityExitListener(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finishEditing();
    }
}
