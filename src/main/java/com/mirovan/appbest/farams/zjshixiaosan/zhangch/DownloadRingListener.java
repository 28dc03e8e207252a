/*
 * Handles the Make a Ring button. It opens RingdroidEditActivity on the tapped row's file path,
 * then closes the action dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;

class DownloadRingListener implements View.OnClickListener {
    final DownloadItemClickListener owner;
    final int position;
    final Dialog dialog;

    DownloadRingListener(DownloadItemClickListener owner, int position, Dialog dialog) {
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent  = new Intent(owner.activity, RingdroidEditActivity.class);
        // The tapped row's path is passed as a URI without a scheme.
        intent.setData(Uri.parse(owner.activity.paths[position]));
        owner.activity.startActivity(intent); 
        // Using cancel rather than dismiss also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}
