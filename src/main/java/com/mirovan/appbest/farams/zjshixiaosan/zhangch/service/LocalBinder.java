package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.os.Binder;

/**
 * Provides the local binder interface for the service connection.
 */
public class LocalBinder extends Binder {
    final PlaybackService service;

    public LocalBinder(PlaybackService service) {
        this.service = service;
    }

    public PlaybackService getService() {
        return service;
    }
}
