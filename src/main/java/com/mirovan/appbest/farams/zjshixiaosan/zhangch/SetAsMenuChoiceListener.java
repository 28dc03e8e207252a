/*
 * Handles the choice made in the "Set as" list that SetAsMenuClickListener shows. It calls the
 * matching setter on the owning activity, or shows a short toast for the Cancel entry.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;
import android.widget.Toast;

class SetAsMenuChoiceListener
    implements android.content.DialogInterface.OnClickListener
{

    final SetAsMenuClickListener parent;

    SetAsMenuChoiceListener(SetAsMenuClickListener parent)
    {
        super();
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // which is the index of the chosen item: 0 ringtone, 1 notification, 2 alarm, 3 toast. Any
        // other value does nothing.
        switch (which)
        {
        default:
            return;
        case 0:
            // The three setters take no argument, so the song they act on comes from state the
            // activity already holds.
            parent.owner.activity.setAsRingtone();
            return;
        case 1:
            parent.owner.activity.setAsNotification();
            return;
        case 2:
            parent.owner.activity.setAsAlarm();
            return;
        case 3:
            // Index 3 is the Cancel entry, so it only shows the toast.
            Toast.makeText(parent.owner.activity, "Not set!", Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
