/*
 * Handles the Delete button of a favorites row's action dialog by opening a yes/no confirmation.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class FavoriteDeleteListener implements View.OnClickListener {
    final FavoritesItemClickListener owner;
    final int position;
    final Dialog dialog;

    FavoriteDeleteListener(FavoritesItemClickListener owner, int position, Dialog dialog) {
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(owner.activity).setTitle("delete").setMessage("Really want to delete!").setPositiveButton("yes",
                new FavoriteDeleteConfirmListener(this)).setNegativeButton("no", null).create().show();
        // The action dialog closes right after the confirmation appears. The row position lives on
        // in this listener, and the confirmation reads it through its owner.
        dialog.cancel();
    }
}
