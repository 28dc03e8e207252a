package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.AbsListView;

/**
 * Remembers the list's scroll position for the downloads screen.
 */
class DownloadScrollListener implements AbsListView.OnScrollListener {
		final MydownloadUI activity;

		DownloadScrollListener(MydownloadUI mydownloadUI) {
			this.activity = mydownloadUI;
		}

		@Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll state 0 is SCROLL_STATE_IDLE, so the first visible row is saved only after
            // scrolling stops.
            if (scrollState == 0) {
                activity.selectedPosition = activity.listView.getFirstVisiblePosition();
            }
        }
    }
