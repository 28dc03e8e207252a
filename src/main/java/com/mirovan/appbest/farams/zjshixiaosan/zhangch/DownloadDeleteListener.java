/*
 * Handles the Delete button of a download row's action dialog by opening a yes/no confirmation.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DownloadDeleteListener implements View.OnClickListener {
    final DownloadItemClickListener owner;
    final int position;
    final Dialog dialog;

    DownloadDeleteListener(DownloadItemClickListener owner, int position, Dialog dialog) {
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        new AlertDialog.Builder(owner.activity).setTitle("delete").setMessage("Really want to delete!").setPositiveButton("yes",
                new DownloadDeleteConfirmListener(this)).setNegativeButton("no", null).create().show();
        // The action dialog closes right after the confirmation appears. The row position lives on
        // in this listener, and the confirmation reads it through its owner.
        dialog.cancel();
    }
}
