package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.os.Binder;

/**
 * Provides the local binder interface for the service connection.
 */
public class LocalBinder extends Binder {
    final StreamingMediaPlaybackService service;

    public LocalBinder(StreamingMediaPlaybackService s) {
        service = s;
    }

    public StreamingMediaPlaybackService getService() {
        return service;
    }
}
