/*
 * Delete button of the recent-song dialog. It asks for confirmation in an alert whose "yes" runs
 * DeleteConfirmListener, while "no" only closes the alert.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DeleteSongClickListener implements View.OnClickListener {
    final RecentItemClickListener outer;
    final int position;
    final Dialog dialog;

    DeleteSongClickListener(RecentItemClickListener outer, int position, Dialog dialog) {
        this.outer = outer;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        new AlertDialog.Builder(outer.activity)
                .setTitle("delete")
                .setMessage("Really want to delete!")
                .setPositiveButton("yes", new DeleteConfirmListener(this))
                .setNegativeButton("no", null)
                .create().show();

        // The options dialog is cancelled right after the alert is shown, so only the alert stays
        // on screen while the user decides.
        dialog.cancel();

    }
}
