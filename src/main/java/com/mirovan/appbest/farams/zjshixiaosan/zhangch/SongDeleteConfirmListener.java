package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

class SongDeleteConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    final DeleteClickListener parent;

    SongDeleteConfirmListener(DeleteClickListener parent)
    {
        super();
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Deletes the row at activity.position, the most recently tapped one. The songIds lookup in
        // the log below happens before loadSongs.
        parent.owner.activity.deleteSong(parent.owner.activity.position);
        DebugLog.error("pos[position]", String.valueOf(parent.owner.activity.songIds[parent.owner.activity.position]));
        parent.owner.activity.loadSongs();
    }
}
