/*
 * Set-as button of the recent-song dialog. It offers ringtone, notification, alarm and cancel in a
 * list dialog handled by SetAsOptionListener, then cancels the options dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class SetAsClickListener implements View.OnClickListener {
    final RecentItemClickListener outer;
    final Dialog dialog;

    SetAsClickListener(RecentItemClickListener outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    public void onClick(View v) {

        // The order of the items fixes the indexes 0 to 3 that SetAsOptionListener switches on.
        final CharSequence[] items = {"set as Ringtone", "set as notification", "set as alarm", "cancel"};
        new AlertDialog.Builder(outer.activity).
                setItems(items, new SetAsOptionListener(this)).create().show();


        dialog.cancel();
    }
}
