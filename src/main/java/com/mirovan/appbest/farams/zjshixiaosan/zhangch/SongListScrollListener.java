package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.AbsListView;

class SongListScrollListener
    implements android.widget.AbsListView.OnScrollListener
{

    final SongListActivity activity;

    SongListScrollListener(SongListActivity songlistactivity)
    {
        super();
        activity = songlistactivity;
    }

    public void onScroll(AbsListView abslistview, int i, int j, int k)
    {
    }

    public void onScrollStateChanged(AbsListView abslistview, int i)
    {
        // The first visible row is saved into the activity only after scrolling stops.
        if (i == SCROLL_STATE_IDLE)
            activity.scrollPosition = activity.songListView.getFirstVisiblePosition();
    }
}
