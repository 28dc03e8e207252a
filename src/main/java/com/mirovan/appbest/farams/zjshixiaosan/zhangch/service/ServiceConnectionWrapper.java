/*
 * Sits between the system and a caller's ServiceConnection so that MusicUtils.service follows the
 * bound PlaybackService; the caller's connection may be null.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wraps a service connection and records the bound service in MusicUtils.
 */
class ServiceConnectionWrapper implements ServiceConnection {
    final ServiceConnection connection;

    /**
     * @param connection the connection to call against.
     */
    ServiceConnectionWrapper(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // Set before forwarding so the caller's callback can already use MusicUtils.service; the
        // cast requires the binder to be a LocalBinder.
        MusicUtils.service = ((LocalBinder) binder).getService();
        if (connection != null) {
            connection.onServiceConnected(className, binder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        if (connection != null) {
            connection.onServiceDisconnected(className);
        }
        // Cleared after forwarding, so the caller still sees the old reference during its own
        // disconnect callback.
        MusicUtils.service = null;
    }
}
