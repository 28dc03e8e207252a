package com.mirovan.appbest.farams.zjshixiaosan.zhangch.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Builds an AdBanner for an activity: its size in dp and where it sits on the screen.
 * The home screen builds a banner (withDefaults, withBannerSize, withPosition), search results
 * an interstitial (init, configure, prepare).
 */
public class AdBannerBuilder {
    private final Activity activity;
    private int width;
    private int height;
    private int gravity;

    public AdBannerBuilder(Activity activity) {
        this.activity = activity;
        withDefaults();
    }

    public AdBannerBuilder withDefaults() {
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.CENTER;
        return this;
    }

    /** The standard 320 x 50 banner. */
    public AdBannerBuilder withBannerSize() {
        width = 320;
        height = 50;
        return this;
    }

    public AdBannerBuilder withPosition() {
        gravity = Gravity.BOTTOM;
        return this;
    }

    public AdBannerBuilder init() {
        return withDefaults();
    }

    /** The 300 x 250 interstitial. */
    public AdBannerBuilder configure() {
        width = 300;
        height = 250;
        return this;
    }

    public AdBannerBuilder prepare() {
        gravity = Gravity.CENTER;
        return this;
    }

    public AdBanner build() {
        return new AdBanner(activity, width, height, gravity);
    }
}
