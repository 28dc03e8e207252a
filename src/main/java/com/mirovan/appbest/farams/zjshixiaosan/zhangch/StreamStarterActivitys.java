/*
 * Opens a song stream and hands off to the player. startStream launches this activity with the
 * url, tags, lyric url, an empty song list and position -1; buildStreamIntent makes a similar
 * Intent marked as coming from a notification. In onCreate, an Intent marked homebutton or
 * notification is forwarded to SearchMusicPlayerActivity and this activity finishes. Otherwise a
 * missing url finishes it, and a present one shows a loading line. Each resume binds to the music
 * service through OpenStreamServiceConnection, and each pause stops a non-playing service,
 * unregisters the status receiver and unbinds.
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

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicUtils;

public class StreamStarterActivitys extends Activity 
{
    final BroadcastReceiver statusReceiver = new StreamBroadcastReceiver(this);
            
    public static void startStream(Context context, String url, String song, String artist, String album, String lyricUrl)
    {
		Intent playIntent = new Intent(context, StreamStarterActivitys.class);
		
		playIntent.putExtra("url", url);
        playIntent.putExtra("song", song);
        playIntent.putExtra("artist", artist);
        playIntent.putExtra("album", album);
        playIntent.putExtra("lyricurl", lyricUrl);
		playIntent.putExtra("notification", false);
		playIntent.putExtra("homebutton", false);
		long[] list = new long[0];
        playIntent.putExtra("songlist", list);
	    playIntent.putExtra("position", -1);
		
		context.startActivity(playIntent);
    }
    
    /**
     * Unlike startStream, it adds no homebutton, songlist or position extras; notification true
     * makes onCreate forward it straight to the player.
     */
    public static Intent buildStreamIntent(Context context, String url, String song, String artist, String album, String lyricUrl) {
    	Intent notIntent = new Intent(context, StreamStarterActivitys.class);
		
		notIntent.putExtra("url", url);
        notIntent.putExtra("song", song);
        notIntent.putExtra("artist", artist);
        notIntent.putExtra("album", album);
        notIntent.putExtra("lyricurl", lyricUrl);
		notIntent.putExtra("notification", true);
		return notIntent;
    }
    
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Touches outside this window go to the windows behind it, and outside touches are
		// reported to this activity.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		final Intent startIntent = getIntent();
		final Bundle intentExtras = startIntent.getExtras();
		
		if (intentExtras.getBoolean("homebutton",false)) {
			final Intent musicPlayer1 = new Intent(getIntent());
			musicPlayer1.setClass(this, SearchMusicPlayerActivity.class);
			startActivity(musicPlayer1);
			finish();
		}
		if (intentExtras.getBoolean("notification",false)) {
			final Intent musicPlayer = new Intent(getIntent());
			musicPlayer.setClass(this, SearchMusicPlayerActivity.class);
			startActivity(musicPlayer);
			finish();
		}
		

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// requestWindowFeature must come before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.streamstarter);
		final TextView streamloading = (TextView) findViewById(R.id.streamloading);
		
		final String url = intentExtras.getString("url");
		if (null == url) {
			finish();
		}
		else {
			final Uri uri = Uri.parse(url);
			final String host = uri.getHost();
			// A url without a host, such as a bare file path, hides the window instead of showing
			// the loading text.
			if (null == host) {
				this.setVisible(false);
			}
			else {
				streamloading.setText(getString(R.string.streamloadingtext, "..."));
			}
		}
 	}

	@Override
	public void onResume() {
		super.onResume();
		
		MusicUtils.bindToService(this, new OpenStreamServiceConnection(this));
	}
	
	@Override
	public void onPause() {
		// A bound service that is not playing is stopped when this screen pauses.
		if (MusicUtils.service != null) {
			final boolean playing = MusicUtils.service.isPlaying();
			if (!playing) {
				MusicUtils.service.stop();
			}
		}
		
		try{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the catch absorbs it.
			unregisterReceiver(this.statusReceiver);
		} catch(Exception e) {
			
		}
		
		try {
			MusicUtils.unbindFromService(this);
		} catch (Exception e) {
		}
		super.onPause();
	}

}
