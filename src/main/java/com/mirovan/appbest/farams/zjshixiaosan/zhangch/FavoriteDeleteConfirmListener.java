/*
 * Handles the yes button of the favorites delete confirmation. It deletes the song at the stored
 * row, then reloads the activity's song list.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;

class FavoriteDeleteConfirmListener implements DialogInterface.OnClickListener {
    final FavoriteDeleteListener owner;

    FavoriteDeleteConfirmListener(FavoriteDeleteListener favoriteDeleteListener) {
        owner = favoriteDeleteListener;
    }

    public void onClick(DialogInterface d, int w) {
        owner.owner.activity.deleteSong(owner.position);
        owner.owner.activity.loadSongs();
    }
}
