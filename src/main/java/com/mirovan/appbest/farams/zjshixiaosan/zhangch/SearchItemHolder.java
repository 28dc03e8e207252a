/*
 * Caches the five text views of one search result row, so SearchResultAdapter looks them up only
 * once per inflated row.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.widget.TextView;

class SearchItemHolder
{
    TextView rowNoView;
    TextView songView;
    TextView artistView;
    TextView albumView;
    TextView sizeView;

    SearchItemHolder() {
    }
}
