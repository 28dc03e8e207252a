/*
 * Clears the search result list when a connectivity broadcast reports a network that is neither
 * available nor connected, then redraws the adapter so the empty list shows.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkChangeReceiver extends BroadcastReceiver {
    final SearchResultActivity0 activity;

    NetworkChangeReceiver(SearchResultActivity0 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Only the connectivity-change action is handled.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info = (NetworkInfo) intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // The adapter null check covers broadcasts that arrive before any search result
            // exists.
            if (!info.isAvailable() && !info.isConnected() && activity.resultAdapter != null) {
                activity.resultAdapter.items.clear();
                activity.resultAdapter.notifyDataSetChanged();
            }
        }
    }
}
