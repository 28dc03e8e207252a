/*
 * Once the playback service binds, registers the activity's status receiver for two stream
 * broadcasts and then asks the service to open the stream described by the activity's launch
 * extras. The receiver is registered before openStream is called, so StreamBroadcastReceiver is
 * already listening when the service reports back.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicUtils;

class OpenStreamServiceConnection
    implements ServiceConnection
{

    final StreamStarterActivitys activity;

    OpenStreamServiceConnection(StreamStarterActivitys activity)
    {
        super();
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.asyncopencomplete");
        intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchplaybackcomplete");
        // The filter is copied into a new IntentFilter, and both added actions carry over.
        activity.registerReceiver(activity.statusReceiver, new IntentFilter(intentFilter));
        // The extras should hold the url, song, artist, album and lyricurl strings.
        // Bundle.getString passes null on to openStream for any missing key.
        Bundle bundle = activity.getIntent().getExtras();
        MusicUtils.service.openStream(bundle.getString("url"), bundle.getString("song"), bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"));
    }

    /**
     * Disconnection is ignored, and the receiver stays registered.
     */
    public void onServiceDisconnected(ComponentName name)
    {
    }
}
