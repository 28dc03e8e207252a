/*
 * When Yes is chosen, deletes the song at the index captured by DeleteItemClickListener, reloads
 * the song data and has the adapter redraw.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;

class DeleteItemConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    final DeleteItemClickListener parent;

    DeleteItemConfirmListener(DeleteItemClickListener parent)
    {
        super();
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        parent.owner.activity.deleteSong(parent.position);
        // The reload comes after the deletion so that the refreshed arrays no longer hold the
        // removed row. notifyDataSetChanged then redraws the list from those arrays.
        parent.owner.activity.loadSongs();
        parent.owner.activity.adapter.notifyDataSetChanged();
    }
}
