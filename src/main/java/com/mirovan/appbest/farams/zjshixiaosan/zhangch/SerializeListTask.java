package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.os.AsyncTask;
import android.os.Bundle;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

/**
 * Background task that hands the current playlist to the playback service as a serializable
 * bundle entry under "arraylist".
 */
class SerializeListTask extends AsyncTask<Void, Void, Void> {
    final NetStreamStarterActivity activity;

    SerializeListTask(NetStreamStarterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveArrayList(params);
    }

    protected Void saveArrayList(Void... unused) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("arraylist", NetStreamStarterActivity.playlist);
        PlaybackService.instance.sendData(bundle);

        return null;
    }

}
