/*
 * Loads the next page of search results on a tap. Nothing happens when there is no adapter yet or
 * its cache is already loading.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
    final SearchResultActivity0 activity;

    NextPageClickListener(SearchResultActivity0 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The loading guard keeps repeated taps from starting several loads at once.
        if (activity.resultAdapter == null || activity.resultAdapter.cache.isLoading()) {
            return;
        }
        activity.resultAdapter.notifyDataSetChanged();
        activity.footerBar.hide();
        // The cache advances its page and marks itself loading before the loader is started with
        // it.
        activity.resultAdapter.cache.nextPage();
        activity.resultAdapter.cache.setLoading();
        activity.searchLoader.startLoadingItem(activity.resultAdapter.cache);
    }
}
