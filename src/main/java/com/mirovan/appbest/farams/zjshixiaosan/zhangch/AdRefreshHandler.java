/*
 * Reloads an ad view on this handler's thread in a loop. startAdRefresh posts message 4,
 * handleMessage fetches a new ad and posts 4 again after 30 seconds, and stopAdRefresh removes
 * pending 4 messages to end the loop.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

class AdRefreshHandler extends Handler {
    /**
     * Held weakly so a queued message does not keep the ad view alive; once the view is gone, the
     * next message finds null and posts nothing more.
     */
    private final WeakReference adViewRef;

    public AdRefreshHandler(MMAdView mmadview) {
        adViewRef = new WeakReference(mmadview);
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 4:
                MMAdView mmadview = (MMAdView) adViewRef.get();

                // reload the ad and schedule the next reload while the view is still alive
                if (mmadview != null) {
                    mmadview.getAd();
                    sendEmptyMessageDelayed(4, 30000L);
                }
                break;

            default:
                break;
        }
    }

    public void stopAdRefresh() {
        removeMessages(4);
    }

    public void startAdRefresh() {
        sendEmptyMessage(4);
    }
}
