/*
 * Runs when the user confirms a delete from the recent list. It deletes the item at the stored
 * position, rebuilds the list and then tells the adapter to redraw.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteSongClickListener outer;

    DeleteConfirmListener(DeleteSongClickListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The delete comes before the refresh so the rebuilt list and adapter no longer include
        // the item.
        outer.outer.activity.deleteItem(outer.position);
        outer.outer.activity.refreshList();
        outer.outer.activity.myAdapter.notifyDataSetChanged();
    }
}
