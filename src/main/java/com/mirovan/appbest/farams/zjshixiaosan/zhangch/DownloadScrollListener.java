/*
 * Keeps the downloads activity's selectedPosition equal to the first visible row each time list
 * scrolling comes to rest.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.AbsListView;

class DownloadScrollListener implements AbsListView.OnScrollListener {
		final MydownloadUI activity;

		DownloadScrollListener(MydownloadUI mydownloadUI) {
			this.activity = mydownloadUI;
		}

		/**
		 * Does nothing, so scroll events during movement are ignored.
		 */
		@Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first visible row is saved only after scrolling stops.
            if (scrollState == SCROLL_STATE_IDLE) {
                activity.selectedPosition = activity.listView.getFirstVisiblePosition();
            }
        }
    }
