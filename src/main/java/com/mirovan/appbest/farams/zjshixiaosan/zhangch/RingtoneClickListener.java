/*
 * Make-a-Ring button of the recent-song dialog. It opens RingdroidEditActivity with the tapped
 * song's file path as the intent data, then cancels the options dialog.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidEditActivity;

class RingtoneClickListener implements View.OnClickListener {
    final RecentItemClickListener outer;
    final int position;
    final Dialog dialog;

    RingtoneClickListener(RecentItemClickListener outer, int position, Dialog dialog) {
        this.outer = outer;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        Intent intent = new Intent(outer.activity, RingdroidEditActivity.class);
        // The raw path is parsed with no scheme added, so a path such as /sdcard/song.mp3 stays a
        // path-only URI.
        intent.setData(Uri.parse(outer.activity.paths[position]));

        outer.activity.startActivity(intent);
        dialog.cancel();

    }
}
