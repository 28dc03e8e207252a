package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class SongSetAsClickListener
    implements android.view.View.OnClickListener
{

    final SongItemClickListener owner;
    final Dialog dialog;

    SongSetAsClickListener(SongItemClickListener songitemclicklistener, Dialog dialog1)
    {
        super();
        owner = songitemclicklistener;
        dialog = dialog1;
    }

    public void onClick(View view)
    {
        // The item order must match indexes 0 to 3 in SongSetAsChoiceListener. Reordering changes
        // which action runs.
        String as[] = {
            "Set as Ringtone", "Set as Notification", "Set as Alarm", "Cancel"
        };
        (new AlertDialog.Builder(owner.activity)).setItems(as, new SongSetAsChoiceListener(this)).create().show();
        dialog.cancel();
    }
}
