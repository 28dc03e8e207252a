package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

class RateDialogPositiveListener implements DialogInterface.OnClickListener {
    
    RateDialogPositiveListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Rating is marked done before the launch, so the flag is set even when no app can open
        // the link and the exception is swallowed.
        AppHelper.markRatingDone();
        try {
            Uri marketUri = Uri.parse("market://details?id="
                + MainActivity.class.getPackage().getName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            activity.startActivity(marketIntent);
        } catch (Exception e) {
            // ignore
        }
    }
    
    final MainActivity activity;
}
