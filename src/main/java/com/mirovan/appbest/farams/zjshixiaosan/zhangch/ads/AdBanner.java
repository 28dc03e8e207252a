package com.mirovan.appbest.farams.zjshixiaosan.zhangch.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Window;

import com.millennialmedia.android.MMAdView;

/**
 * An ad in a small window over an activity; a tap beside it or Back closes it. It asks for its
 * ad when built, and is then ready (state 4) until it is closed or destroyed.
 */
public class AdBanner {
    public static final int STATE_NONE = 0;
    public static final int STATE_READY = 4;

    /** When set, screens skip their ads. */
    public static boolean disabled;

    private static AdBanner instance;

    private final Activity activity;
    private final Dialog dialog;
    private int state;

    AdBanner(Activity activity, int width, int height, int gravity) {
        this.activity = activity;
        MMAdView adView = new MMAdView(activity);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(adView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                release();
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(toPixels(width), toPixels(height));
        window.setGravity(gravity);
        adView.getAd();
        state = STATE_READY;
        instance = this;
    }

    private int toPixels(int dp) {
        if (dp < 0) {
            return dp; // MATCH_PARENT or WRAP_CONTENT
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * The banner built last, while it is open and its activity is not destroyed.
     * @throws IllegalArgumentException if there is none
     */
    public static AdBanner getInstance(Activity activity) {
        if (instance == null || instance.activity.isDestroyed()) {
            throw new IllegalArgumentException("no ad banner built");
        }
        return instance;
    }

    public void show() {
        if (state == STATE_READY) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public int getState() {
        return state;
    }

    public void destroy() {
        dialog.dismiss();
        release();
    }

    private void release() {
        state = STATE_NONE;
        if (instance == this) {
            instance = null;
        }
    }
}
