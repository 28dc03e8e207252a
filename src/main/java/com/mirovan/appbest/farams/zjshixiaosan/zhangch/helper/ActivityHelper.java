/*
 * Moves an activity's already-inflated content into a vertical LinearLayout with a new MMAdView
 * below it, so the ad gets its own strip instead of overlapping the layout. The content root must
 * already exist, so the helper is built after setContentView, and getAdView gives callers the
 * view.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.millennialmedia.android.MMAdView;

/**
 * Puts an ad view below an activity's layout, in a strip of its own. Build it after setContentView.
 */
public class ActivityHelper {
    private final MMAdView adView;

    public ActivityHelper(Activity activity) {
        adView = new MMAdView(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The root view set by setContentView; before that call there is no child at index 0.
        View layout = content.getChildAt(0);
        // A view can have only one parent, so it is detached before the column takes it.
        content.removeView(layout);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the old layout fill whatever height the content-sized
        // ad strip leaves.
        column.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        column.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.addView(column);
    }

    public MMAdView getAdView() {
        return adView;
    }
}
