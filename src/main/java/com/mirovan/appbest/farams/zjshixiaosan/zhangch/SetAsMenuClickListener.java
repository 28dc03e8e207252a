package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class SetAsMenuClickListener
    implements android.view.View.OnClickListener
{

    final ArtistItemClickListener owner;
    final Dialog dialog;

    SetAsMenuClickListener(ArtistItemClickListener artistitemclicklistener, Dialog dialog1)
    {
        super();
        owner = artistitemclicklistener;
        dialog = dialog1;
    }

    public void onClick(View view)
    {
        // The item order must match indexes 0 to 3 in SetAsMenuChoiceListener. Reordering changes
        // which action runs.
        String as[] = {
            "Set as Ringtone", "Set as notification", "Set as alarm", "Cancel"
        };
        (new AlertDialog.Builder(owner.activity)).setItems(as, new SetAsMenuChoiceListener(this)).create().show();
        dialog.cancel();
    }
}
