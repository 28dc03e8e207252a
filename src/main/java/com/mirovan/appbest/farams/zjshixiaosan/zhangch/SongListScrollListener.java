/*
 * Keeps SongListActivity.scrollPosition in step with the song list, recording the row the list
 * came to rest on. EditClickListener reattaches this listener before opening the editor.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.AbsListView;

class SongListScrollListener
    implements android.widget.AbsListView.OnScrollListener
{

    final SongListActivity activity;

    SongListScrollListener(SongListActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Per-frame scroll callbacks are ignored, and only the settled state is used.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The first visible row is saved into the activity only after scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE)
            activity.scrollPosition = activity.songListView.getFirstVisiblePosition();
    }
}
