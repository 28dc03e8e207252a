package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DeleteClickListener
    implements android.view.View.OnClickListener
{

    final SongItemClickListener owner;
    final Dialog dialog;

    DeleteClickListener(SongItemClickListener owner, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * Only asks for confirmation, and the action dialog closes at once. Answering No deletes
     * nothing, and deletion happens only in SongDeleteConfirmListener.
     */
    public void onClick(View view)
    {
        (new AlertDialog.Builder(owner.activity)).setTitle("Delete").setMessage("Really want to delete from sd card?").setPositiveButton("Yes", new SongDeleteConfirmListener(this)).setNegativeButton("No", null).create().show();
        dialog.cancel();
    }
}
