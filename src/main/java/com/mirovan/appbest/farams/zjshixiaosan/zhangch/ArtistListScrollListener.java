/*
 * Tracks where the artist list comes to rest. Scrolling itself is ignored, and each time scrolling
 * stops the first visible row's position is written into the activity's selection field.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.AbsListView;

class ArtistListScrollListener implements AbsListView.OnScrollListener 
{
	final ArtistListActivity artistListActivity;
	
	ArtistListScrollListener(ArtistListActivity artistListActivity) {
		this.artistListActivity = artistListActivity;
	}

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem,
    int visibleItemCount, int totalItemCount) {
 
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Only the idle state counts, not touch scrolls or flings.
	    if(scrollState == SCROLL_STATE_IDLE)
	    {
	    	this.artistListActivity.selection = this.artistListActivity.artistList.getFirstVisiblePosition();
	    }
   }
}
