/*
 * Handles the rating dialog's negative button by recording through AppHelper.markRatingDone that
 * rating is done, without opening anything.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

class RateDialogNegativeListener implements DialogInterface.OnClickListener {
    
    RateDialogNegativeListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        AppHelper.markRatingDone();
    }
    
    final MainActivity activity;
}
