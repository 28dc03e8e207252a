// Stand-in for the Millennial Media ad SDK's MMAdView (the ad network cannot be had here):
// a plain grey strip that shows "Ad" and counts the ads asked of it.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MMAdView extends TextView {
    private int requests;

    public MMAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.GRAY);
        setTextColor(Color.WHITE);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /** Asks the network for a new ad. */
    public void getAd() {
        requests++;
    }

    /** How many ads were asked for. */
    public int getRequests() {
        return requests;
    }
}
