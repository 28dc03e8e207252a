package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.view.View;

class ResultRefreshClickListener implements View.OnClickListener {
    final SearchResultActivity0 activity;

    ResultRefreshClickListener(SearchResultActivity0 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Ignored before results exist or while a page is loading, so one tap cannot start a
        // second load.
        if (activity.adapter == null || activity.adapter.pageState.isLoading()) {
            return;
        }
        activity.adapter.notifyDataSetChanged();
        activity.footer.hide();
        // The page is advanced and marked as loading before the load begins.
        activity.adapter.pageState.nextPage();
        activity.adapter.pageState.setLoading();
        activity.loader.load(activity.adapter.pageState);
    }
}
