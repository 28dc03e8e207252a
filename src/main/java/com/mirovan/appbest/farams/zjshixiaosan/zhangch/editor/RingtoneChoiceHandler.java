/*
 * Handler callback that acts on the button chosen for a saved ringtone, whose id arrives in the
 * message's arg1: make the uri the default ringtone, assign it to a contact, or just finish
 * editing.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;

class RingtoneChoiceHandler
implements Handler.Callback {
    final RingdroidEditActivity activity;
    final Uri uri;

     RingtoneChoiceHandler(RingdroidEditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public boolean handleMessage(Message response) {
        // Any id other than the two buttons falls to the default branch and only finishes editing.
        switch (response.arg1) {
            case R.id.button_make_default: {
                RingtoneManager.setActualDefaultRingtoneUri(this.activity, 
                		RingtoneManager.TYPE_RINGTONE, this.uri);
                Toast.makeText(this.activity, 
                		R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                this.activity.finishEditing();
                break;
            }
            // Editing is not finished here; the activity goes on to pick a contact for the uri.
            case R.id.button_choose_contact: {
                this.activity.chooseContactForRingtone(this.uri);
                break;
            }
            default: {
                this.activity.finishEditing();
            }
        }
        // Returning true marks the message as handled.
        return true;
    }
}
