/*
 * Keeps the favorites activity's selectedPosition equal to the first visible row each time list
 * scrolling comes to rest.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.AbsListView;

class FavoritesScrollListener implements AbsListView.OnScrollListener {
		final MyFavoritiesActivity activity;

		FavoritesScrollListener(MyFavoritiesActivity myFavoritiesActivity) {
			this.activity = myFavoritiesActivity;
		}

		/**
		 * Does nothing, so scroll events during movement are ignored.
		 */
		@Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first visible row is saved only once scrolling stops.
            if (scrollState == SCROLL_STATE_IDLE) {
                activity.selectedPosition = activity.listView.getFirstVisiblePosition();
            }
        }
    }
