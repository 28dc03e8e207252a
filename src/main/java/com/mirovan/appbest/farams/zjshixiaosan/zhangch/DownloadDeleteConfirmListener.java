/*
 * Handles the yes button of the download delete confirmation. It deletes the song at the stored
 * row, reloads the song list, then makes the adapter redraw.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;

class DownloadDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DownloadDeleteListener owner;

    DownloadDeleteConfirmListener(DownloadDeleteListener downloadDeleteListener) {
        owner = downloadDeleteListener;
    }

    public void onClick(DialogInterface d, int w) {
        owner.owner.activity.deleteSong(owner.position);
        owner.owner.activity.loadSongs();
        owner.owner.activity.songAdapter.notifyDataSetChanged();
    }
}
