/*
 * Opens RingdroidEditActivity with the file path stored at the given position as the intent's
 * data, then cancels the dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;

class RingtoneDialogClickListener implements View.OnClickListener {
    
    RingtoneDialogClickListener(ArtistItemClickListener holder, int position, Dialog dialog) {
        this.holder = holder;
        this.position = position;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.activity, RingdroidEditActivity.class);
        // filePaths must be non-null and longer than position. A plain file path parses to a Uri
        // with no scheme.
        Uri data = Uri.parse(holder.activity.filePaths[position]);
        intent.setData(data);
        holder.activity.startActivity(intent);
        dialog.cancel();
    }
    
    final ArtistItemClickListener holder;
    final int position;
    final Dialog dialog;
}
