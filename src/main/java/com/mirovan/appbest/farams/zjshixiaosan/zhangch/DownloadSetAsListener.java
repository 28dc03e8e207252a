/*
 * Handles the Set as button by showing a four-item choice list and closing the action dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DownloadSetAsListener implements View.OnClickListener {
    final DownloadItemClickListener owner;
    final Dialog dialog;

    DownloadSetAsListener(DownloadItemClickListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The order of these items fixes the which index that DownloadSetAsChoiceListener switches
        // on.
        CharSequence[] items = {"set as Ringtone","set as notification","set as alarm","cancel"};
        new AlertDialog.Builder(owner.activity).setItems(items,
                new DownloadSetAsChoiceListener(this)).create().show();
        dialog.cancel();
    }
}
