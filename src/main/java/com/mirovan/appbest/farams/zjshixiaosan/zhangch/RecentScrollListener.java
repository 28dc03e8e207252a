/*
 * Records the first visible row of the recent list in selectedPosition each time scrolling comes
 * to rest; scroll progress itself is ignored.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.AbsListView;

class RecentScrollListener implements AbsListView.OnScrollListener {
    final RecentActivity activity;

    RecentScrollListener(RecentActivity activity) {
        this.activity = activity;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Only the idle state is recorded, so positions passed during a fling are not saved.
            activity.selectedPosition = activity.listView.getFirstVisiblePosition();
        }
    }
}
