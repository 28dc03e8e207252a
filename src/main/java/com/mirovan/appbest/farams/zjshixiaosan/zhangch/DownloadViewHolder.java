/*
 * Holds one download row's child views, found once in DownloadCursorAdapter.newView and stored as
 * the row's tag so that bindView can reuse them.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder {
    TextView title;
    ProgressBar progressBar;
    ProgressBar progressBar2;
    View downloadingBlock;
    TextView errorMsg;
    TextView artist;
    TextView percent;
    TextView album;
}
