/*
 * Maps the choice picked in the download Set as list to the activity's ringtone, notification or
 * alarm setter.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;
import android.widget.Toast;

class DownloadSetAsChoiceListener implements DialogInterface.OnClickListener{
    final DownloadSetAsListener owner;

    DownloadSetAsChoiceListener(DownloadSetAsListener downloadSetAsListener) {
        owner = downloadSetAsListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the index into the items array built in DownloadSetAsListener: 0 ringtone, 1
        // notification, 2 alarm, 3 cancel. Reordering that array requires the same change to these
        // cases.
        switch (which) {
            case 0:
                owner.owner.activity.setAsRingtone();
                break;
            case 1:
                owner.owner.activity.setAsNotification();
                break;
            case 2:
                owner.owner.activity.setAsAlarm();
                break;
            // Cancel only shows a toast and sets nothing.
            case 3:
                Toast toast = Toast.makeText(owner.owner.activity, "Not set!",
                        Toast.LENGTH_SHORT);
                toast.show();
                break;
            default:
                break;
        }

    }
}
