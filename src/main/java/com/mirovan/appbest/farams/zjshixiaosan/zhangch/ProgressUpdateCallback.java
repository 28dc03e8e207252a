package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.os.Handler;
import android.os.Message;

class ProgressUpdateCallback implements Handler.Callback {
    final SearchMusicPlayerActivity activity;

    ProgressUpdateCallback(SearchMusicPlayerActivity activity) {
        this.activity = activity;
    }

    public boolean handleMessage(Message msg) {

        long nexttime;
        switch (msg.what) {
            // PROGRESS_REFRESH drives the progress loop: each update returns the delay before the
            // next one, which is then queued. Every message is reported as handled.
            case SearchMusicPlayerActivity.PROGRESS_REFRESH:
                nexttime = activity.updateProgress();
                activity.queueNextRefresh(nexttime);
                break;
        }
        return true;
    }
}
