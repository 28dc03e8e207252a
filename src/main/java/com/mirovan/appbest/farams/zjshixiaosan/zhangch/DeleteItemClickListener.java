package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DeleteItemClickListener
    implements android.view.View.OnClickListener
{

    final ArtistItemClickListener owner;
    final int position;
    final Dialog dialog;

    DeleteItemClickListener(ArtistItemClickListener artistitemclicklistener, int i, Dialog dialog1)
    {
        super();
        owner = artistitemclicklistener;
        position = i;
        dialog = dialog1;
    }

    /**
     * The position is fixed at construction. The action dialog closes at once, and deletion waits
     * for yes.
     */
    public void onClick(View view)
    {
        (new AlertDialog.Builder(owner.activity)).setTitle("delete").setMessage("Really want to delete!").setPositiveButton("yes", new DeleteItemConfirmListener(this)).setNegativeButton("No", null).create().show();
        dialog.cancel();
    }
}
