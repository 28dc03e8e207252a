/*
 * Option handler in a search result's menu dialog: it hands the work to the activity's shareSong
 * and keeps the dialog so the same tap can close it.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final SearchResultActivity0 activity;
    final Dialog dialog;

    ShareClickListener(SearchResultActivity0 activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Shares the tapped song, then closes the dialog.
     */
    public void onClick(View v) {

        activity.shareSong();
        // The dialog is closed only after shareSong returns.
        dialog.dismiss();
    }
}
