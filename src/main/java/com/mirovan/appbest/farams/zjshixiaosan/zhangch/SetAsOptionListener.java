/*
 * Maps a choice from the set-as list to the recent activity: index 0 sets a ringtone, 1 a
 * notification sound, 2 an alarm, and 3 shows a "Not set!" toast.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;
import android.widget.Toast;

class SetAsOptionListener implements DialogInterface.OnClickListener {
    final SetAsClickListener outer;

    SetAsOptionListener(SetAsClickListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's index in the items array of SetAsClickListener; reordering
        // that array changes which action runs.
        switch (which) {
            case 0:
                outer.outer.activity.setAsRingtone();

                break;
            case 1:
                outer.outer.activity.setAsNotification();
                break;
            case 2:
                outer.outer.activity.setAsAlarm();
                break;
            case 3:

                Toast.makeText(outer.outer.activity, "Not set!", Toast.LENGTH_SHORT).show();
                break;
            // Any other index does nothing.
            default:
                break;
        }
    }
}
