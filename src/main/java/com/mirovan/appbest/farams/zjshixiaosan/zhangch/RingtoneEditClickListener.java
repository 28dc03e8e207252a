/*
 * Opens RingdroidEditActivity on the file of the selected song, passing its stored path as the
 * intent data, then closes the action dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;

class RingtoneEditClickListener
    implements android.view.View.OnClickListener
{

    final SongItemClickListener owner;
    final Dialog dialog;

    RingtoneEditClickListener(SongItemClickListener owner, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(owner.activity, RingdroidEditActivity.class);
        // The path string is parsed as a URI unchanged, so a plain path such as "/sdcard/a.mp3"
        // becomes a URI with no scheme.
        intent.setData(Uri.parse(owner.activity.songPaths[owner.activity.position]));
        owner.activity.startActivity(intent);
        dialog.cancel();
    }
}
