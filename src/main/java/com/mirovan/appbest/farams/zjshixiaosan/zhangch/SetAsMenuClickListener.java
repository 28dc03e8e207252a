/*
 * Replaces the artist-item action dialog with a four-entry list of set-as choices. Handling of the
 * chosen index lives in SetAsMenuChoiceListener.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class SetAsMenuClickListener
    implements android.view.View.OnClickListener
{

    final ArtistItemClickListener owner;
    final Dialog dialog;

    SetAsMenuClickListener(ArtistItemClickListener owner, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // The order of these labels defines the indices 0 to 3 that SetAsMenuChoiceListener
        // switches on, so reordering them requires changing that switch.
        String[] items = {
            "Set as Ringtone", "Set as notification", "Set as alarm", "Cancel"
        };
        (new AlertDialog.Builder(owner.activity)).setItems(items, new SetAsMenuChoiceListener(this)).create().show();
        dialog.cancel();
    }
}
