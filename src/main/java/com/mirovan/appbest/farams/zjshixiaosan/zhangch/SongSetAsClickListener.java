/*
 * Opens the set-as list for a song from that song's option dialog, then cancels the option dialog
 * so only the new list stays on screen.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class SongSetAsClickListener
    implements android.view.View.OnClickListener
{

    final SongItemClickListener owner;
    final Dialog dialog;

    /**
     * owner gives the activity for both dialogs, and the choice listener reaches it through this
     * object.
     */
    SongSetAsClickListener(SongItemClickListener owner, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // The item order must match indexes 0 to 3 in SongSetAsChoiceListener. Reordering changes
        // which action runs.
        String[] items = {
            "Set as Ringtone", "Set as Notification", "Set as Alarm", "Cancel"
        };
        (new AlertDialog.Builder(owner.activity)).setItems(items, new SongSetAsChoiceListener(this)).create().show();
        // cancel also runs the option dialog's cancel listener, if one is set, before it is
        // dismissed.
        dialog.cancel();
    }
}
