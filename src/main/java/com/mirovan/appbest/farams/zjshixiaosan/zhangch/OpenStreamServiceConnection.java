package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

class OpenStreamServiceConnection
    implements ServiceConnection
{

    final StreamStarterActivitys activity;

    OpenStreamServiceConnection(StreamStarterActivitys streamstarteractivity)
    {
        super();
        activity = streamstarteractivity;
    }

    /**
     * Both actions are registered before openStream is called, so a quick reply from the service
     * is not missed.
     */
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.asyncopencomplete");
        // Both action strings must match the broadcasts sent and the strings compared in
        // StreamBroadcastReceiver exactly.
        intentfilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchplaybackcomplete");
        activity.registerReceiver(activity.statusReceiver, new IntentFilter(intentfilter));
        // The starting intent must carry extras. Absent keys reach openStream as null.
        Bundle bundle = activity.getIntent().getExtras();
        com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicUtils.service.openStream(bundle.getString("url"), bundle.getString("song"), bundle.getString("artist"), bundle.getString("album"), bundle.getString("lyricurl"));
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
    }
}
