/*
 * Starts playback of one audio stream described by intent extras. createIntent packs url, song,
 * artist and album and sets notification to true. onCreate forwards such an intent, with all its
 * extras, to SearchMusicPlayerActivity and calls finish. It then goes on to show a buffering text
 * for a url with a host, hide the window for one without, and store a one-entry static playlist.
 * The music service is bound on each resume. Pause and back both release the status receiver and
 * the binding and ignore failures.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NetStreamStarterActivity extends Activity {

	SerializeListTask serializeTask;
	static ArrayList playlist; // 当前播放列表
	final BroadcastReceiver mStatusListener = new StreamStatusReceiver(this);

	public static Intent createIntent(Context context, String url,
			String songName, String artistName, String albumName) {
		Intent i = new Intent(context, NetStreamStarterActivity.class);
		i.putExtra("url", url);
		i.putExtra("song", songName);
		i.putExtra("artist", artistName);
		i.putExtra("album", albumName);
		i.putExtra("lyricurl", "");
		i.putExtra("notification", true);
		return i;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// With these flags, touches outside the window reach the windows behind it, and the
		// activity is told of them as outside events.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		         WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		Bundle bundle = getIntent().getExtras();
		if (bundle.getBoolean("notification")) {

			Intent i = new Intent(getIntent());
			i.setClass(this, SearchMusicPlayerActivity.class);
			startActivity(i);
			finish();

		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, since a feature request after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.streamstarter);
		TextView streamloading = (TextView) findViewById(R.id.streamloading);
		Uri datapath = Uri.parse(bundle.getString("url"));
		if (datapath.getHost() == null) {
			setVisible(false);
		} else {
			streamloading.setText(getString(R.string.streambuffuring));
		}
		// playlist is static, so each onCreate replaces, for every instance, the list with one
		// entry for this stream.
		playlist = new ArrayList();
		HashMap<String, String> running = new HashMap<String, String>();
		running.put("name", bundle.getString("song"));
		running.put("artist", bundle.getString("artist"));
		running.put("url", bundle.getString("url"));
		running.put("size", "100");
		running.put("duration", "200");
		playlist.add(running);
	}

	@Override
	public void onResume() {
		super.onResume();
		MusicUtils.bindToService(this, new StreamServiceConnection(this));
	}

	@Override
	public void onPause() {
		if (MusicUtils.service != null) {
			// Playback that has already started keeps going after pause; a bound service that is
			// not playing is told to stop.
			if (!MusicUtils.service.isPlaying()) {
				MusicUtils.service.stop();
			}
		}
		try {
			// Unregistering a receiver that is not registered throws, and the empty catch ignores
			// that and any other exception.
			unregisterReceiver(mStatusListener);
		} catch (Exception e) {
		}
		try {
			MusicUtils.unbindFromService(this);
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (serializeTask != null) {
			DebugLog.error("async", "async");
			// Cancels the pending task with interruption before releasing the receiver and the
			// service binding.
			serializeTask.cancel(true);
			serializeTask = null;
		}
		DebugLog.error("onpress1", "-----");
		try {
			unregisterReceiver(mStatusListener);
		} catch (Exception e) {
		}
		try {
			MusicUtils.unbindFromService(this);
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

}
