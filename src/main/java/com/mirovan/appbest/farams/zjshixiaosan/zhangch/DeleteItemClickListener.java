/*
 * Shows a Yes/No confirmation for deleting the row whose index was fixed at construction, then
 * closes the action dialog. Deletion runs only through DeleteItemConfirmListener when Yes is
 * chosen.
 */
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

    DeleteItemClickListener(ArtistItemClickListener owner, int position, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        (new AlertDialog.Builder(owner.activity)).setTitle("delete").setMessage("Really want to delete!").setPositiveButton("yes", new DeleteItemConfirmListener(this)).setNegativeButton("No", null).create().show();
        // The action dialog is cancelled right after the confirmation is shown, so answering No
        // returns to the list rather than to the action dialog.
        dialog.cancel();
    }
}
