package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.SongInfo;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SongResolveTask;

/**
 * Download option. It resolves the song URL with downloadMode true and uses execute, so on API 11
 * and later it runs on the serial executor.
 */
class DownloadClickListener implements View.OnClickListener {
    final SearchResultActivity0 activity;
    final SongInfo task;
    final Dialog dialog;

    DownloadClickListener(SearchResultActivity0 activity, SongInfo task, Dialog dialog) {
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Until url is set, nothing happens and the dialog stays open.
        if (SearchResultActivity0.url != null) {
            if (activity.resolveTask != null)
                activity.resolveTask.cancel(true);
            activity.downloadMode = true;
            activity.resolveTask = new SongResolveTask(activity);
            activity.resolveTask.execute(SearchResultActivity0.url, SearchResultActivity0.title, SearchResultActivity0.artist, SearchResultActivity0.album, task.source);
            dialog.dismiss();
        }

    }
}
