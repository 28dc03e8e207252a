/*
 * Plays a searched track through PlaybackService, showing title, artist, times, seek bar, album
 * art and lyrics, and lets the user queue a download. start packs the track data into an Intent.
 * onCreate reads it, starts the album-art and lyrics tasks and calls play. onStart binds to the
 * service, registers the state receiver and queues the first progress refresh; onStop undoes
 * these. Playback calls go through the static PlaybackService.instance and do nothing while it is
 * null.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.download.DownloadProvider;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AlbumArtTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.LyricsCallback;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.LyricsTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SearchUrls;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.MusicUtils;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class SearchMusicPlayerActivity extends Activity implements
		View.OnClickListener,LyricsCallback {

	private static TextView songNameView;// 歌曲名称
	private static TextView artistView;// 艺人
	private View lyricPanel;// 歌词控件
	private TextView currentTimeView;// 当前时间
	private TextView totalTimeView; // 总时间
	private ImageButton playButton;// 播放按钮
	private ImageButton pauseButton;// 暂停按钮
	/**
	 * Seek preview in milliseconds: -1 makes updateProgress read the live position from the
	 * service, and any other value is shown instead.
	 */
	long position = -1;// 当前位置
	/**
	 * Track length in milliseconds, set by updateDuration; while it is 0, updateProgress shows
	 * "--:--".
	 */
	long duration;// 音乐时间
	/**
	 * Cleared in onStart and set in onStop; while it is true, queueNextRefresh queues nothing.
	 */
	private boolean paused;// 是否停止
	boolean fromTouch = false;
	long lastSeekEventTime;
	private SeekBar seekBar = null;// 进度条
	private AlbumArtTask albumArtTask = null;// 封面
	private LyricsTask lyricDownloadTask = null;// 歌词
	private String encodedSong;// 编码后的歌曲名称
	private String encodedArtist;// 编码后的歌手名字
	private String url;// 歌曲下载地址
	private String song;// 歌曲名称
	private String artist;// 歌手
	private String album;// 专辑
    private AdRefreshHandler adRefreshHandler;
	

	/**
	 * onCreate reads these extras back, except url, which it takes from the application's
	 * AppValues instead of this extra.
	 */
	public static void start(Context context, String url, String song,String artist, String album, String lyricsUrl) {
		final Intent intent = new Intent(context,
				SearchMusicPlayerActivity.class);// 跳入所在播放控制活动
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lyricurl", lyricsUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);//sound
		//无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchplayback);
		songNameView = (TextView) findViewById(R.id.SongName_search);
		artistView = (TextView) findViewById(R.id.tvArtist_search);;
		songNameView.setVisibility(View.VISIBLE);
		artistView.setVisibility(View.VISIBLE);
		currentTimeView = (TextView) findViewById(R.id.CurrentTime_search);
		totalTimeView = (TextView) findViewById(R.id.TotalTime_search);
		totalTimeView.setVisibility(View.VISIBLE);
		lyricPanel = findViewById(R.id.LyricPanel);
		playButton = (ImageButton) findViewById(R.id.btn_play_search);
		pauseButton = (ImageButton) findViewById(R.id.btn_pause_search);
		playButton.setVisibility(View.GONE);
		seekBar = (SeekBar) findViewById(R.id.SeekBar_search);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setMax(1000);
		//从Bundle得到数据
		final Bundle extras = getIntent().getExtras();
		song =  extras.getString("song");
		artist = extras.getString("artist");
		url = ((AppValues)SearchMusicPlayerActivity.this
				.getApplication()).getValue();
		album =extras.getString("album");
		try {
			// The trailing space separates song and artist in the lyrics query, e.g. song "Abc"
			// and artist "Def" encode to "abc+" and "def", giving "abc+def".
			encodedSong = URLEncoder.encode((song + " ").toLowerCase(Locale
					.getDefault()), "UTF-8");
			encodedArtist = URLEncoder.encode(artist.toLowerCase(Locale
					.getDefault()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.error(SearchMusicPlayerActivity.class.getSimpleName(), "Error is:", e);
		}
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		((ImageView)findViewById(R.id.songs_down)).setOnClickListener(this);
		// Setting the titles also calls play, which does nothing if the service has no instance
		// yet.
		updateTitleViews();
		if (albumArtTask != null) {
			albumArtTask.cancel(true);
		}
		if (lyricDownloadTask != null) {
			lyricDownloadTask.cancel(true);
		}
		// 专辑
		albumArtTask = new AlbumArtTask();
		albumArtTask.execute(new String[] { artist, album });
		lyricDownloadTask = new LyricsTask(this);
		String searchUrl = SearchUrls.lyricsSearchUrl + encodedSong + encodedArtist;
		lyricDownloadTask.execute(new String[] { searchUrl });
        ActivityHelper activityHelper = new ActivityHelper(this);
        adRefreshHandler = new AdRefreshHandler(activityHelper.getAdView());
	}
	private void updateTitleViews() {
        songNameView.setText(AppHelper.recodeLatin1ToGbk(song));
        artistView.setText(AppHelper.recodeLatin1ToGbk(artist));
        play();
    }

	@Override
	protected void onResume() {
		super.onResume();
        if (adRefreshHandler != null) {
            adRefreshHandler.startAdRefresh();
        }
		// Re-reads the duration, since the service may have loaded the track while the activity
		// was in the background.
		updateDuration();
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (adRefreshHandler != null) {
            adRefreshHandler.stopAdRefresh();
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		paused = false;// not stop
		// When binding fails, message code 2 goes to the progress callback instead of a normal
		// refresh.
		if (!MusicUtils.bindToService(this, serviceConnection)) {
			progressHandler.sendEmptyMessage(2);
		}
		IntentFilter filter = new IntentFilter();
		  filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchplaystatechanged");
	      filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchmetachanged");
	      filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangchplaybackcomplete");
	      filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.asyncopencomplete");
		registerReceiver(statusReceiver, new IntentFilter(filter));
		updateDuration();
		// The delay returned by updateProgress schedules the first refresh.
		long progress = updateProgress();
		queueNextRefresh(progress);
	}

	@Override
	public void onStop() {
		// Setting paused first stops queueNextRefresh from queueing refreshes after stop.
		// The receiver and binding are released here because onStart created them.
		paused = true;
		progressHandler.removeMessages(PROGRESS_REFRESH);
		unregisterReceiver(statusReceiver);
		MusicUtils.unbindFromService(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (albumArtTask != null) {
			albumArtTask.cancel(true);
		}
		if (lyricDownloadTask != null) {
			lyricDownloadTask.cancel(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_play_search:
			play();
			break;
		case R.id.btn_pause_search:
			pause();
			break;
		case R.id.songs_down:
			download();
			break;
		default:
			break;
		}
	}

	private void play() {
		if (PlaybackService.instance != null) {
			PlaybackService.instance.play();
			updateProgress();
			updatePlayButtons();
		}
	}

	void pause() {
		if (PlaybackService.instance != null) {
			PlaybackService.instance.pause();
			updateProgress();
			updatePlayButtons();
		}
	}

	/**
	 * Each field is URL-decoded as GB2312 in turn; if one throws, the fields already decoded keep
	 * their decoded value and the rest stay as they came. The row goes to DownloadProvider with
	 * control 0, and a null insert result shows the database error toast.
	 */
	void download() {
		String decodedSong = song;
		String decodedArtist = artist;
		String decodedAlbum = album;
		try{
		 decodedSong = URLDecoder.decode(decodedSong,"gb2312");
		 decodedArtist = URLDecoder.decode(decodedArtist,"gb2312");
	     decodedAlbum = URLDecoder.decode(decodedAlbum,"gb2312");
		}catch(Exception e){
		}
		   ContentValues values = new ContentValues();
           values.put("title",decodedSong);
       	//播放的内容对象标题对象
           values.put("artist",decodedArtist);
           values.put("album",decodedAlbum);
           values.put("control", 0);
       	//下载控制
           values.put("uri", url);
       	//播放的内容对象所在的URI对象或URL对象
           values.put("mimetype", "audio/mp3");
       	//播放的内容对象的类型
           values.put("hint", decodedSong+"-"+decodedArtist);
		  Uri uri = getContentResolver().insert(DownloadProvider.CONTENT_URI,
                values);
		// 如果添加下载任务失败
		if (uri == null) {
			Toast.makeText(SearchMusicPlayerActivity.this,
					R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(SearchMusicPlayerActivity.this, "[" + decodedSong
					+ "]" + getString(R.string.INFO_DOWNLOAD_STARTED),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Updates the play and pause buttons.
	 */
	final void updatePlayButtons() {
		// Shows exactly one of the two buttons: pause while the service reports playing, play
		// otherwise, including when there is no service.
		if (PlaybackService.instance != null && PlaybackService.instance.isPlaying()) {// 正在播放
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the milliseconds until the next refresh. It is 500 when there is no service or
	 * playback is paused; otherwise it is the time left to the next whole second.
	 */
	final long updateProgress() {// 更新进度条
		long position = 0;
		long remaining = 500;// 剩余
		if (PlaybackService.instance != null) {
			if (this.position < 0) {
				position = PlaybackService.instance.getPosition();
			} else {
				position = this.position;
			}
			// e.g. position 12,345 ms gives 1000 - 345 = 655, so the next refresh lands at 13 s.
			remaining = 1000 - (position % 1000);
			if ((position >= 0) && (duration > 0)) {
				currentTimeView.setText(MusicUtils.makeTimeString(this,
						position / 1000));

				if (PlaybackService.instance.isPlaying()) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					// blink the counter
					int vis = currentTimeView.getVisibility();
					currentTimeView
							.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
									: View.INVISIBLE);
					// When paused, the counter toggles visibility on each refresh, and the 500 ms
					// delay makes it blink about once a second.
					remaining = 500;
				}

				// The bar runs 0 to 1000, e.g. 30,000 ms of 120,000 ms gives 30,000 * 1000 /
				// 120,000 = 250.
				seekBar.setProgress((int) (position * 1000 / duration));
			} else {
				currentTimeView.setText("--:--");
				// With no usable position or duration, the bar is shown full.
				seekBar.setProgress(1000);
			}
		}
		return remaining;
	}

	static final int PROGRESS_REFRESH = 1;

	private final Handler.Callback progressCallback = new ProgressUpdateCallback(
			this);

	private final Handler progressHandler = new Handler(progressCallback);

	/**
	 * Removes any pending refresh before posting, so at most one refresh message is queued.
	 */
	void queueNextRefresh(long delay) {
		if (!paused) {
			Message msg = progressHandler.obtainMessage(PROGRESS_REFRESH);
			progressHandler.removeMessages(PROGRESS_REFRESH);
			progressHandler.sendMessageDelayed(msg, delay);
		}
	}

	private final ServiceConnection serviceConnection = new PlaybackServiceConnection(
			this);

	private final BroadcastReceiver statusReceiver = new SearchPlaybackStateReceiver(
			this);

	/**
	 * 更新总时间 Updates the duration.
	 */
	final void updateDuration() {
		// Leaves duration and the total-time view unchanged while there is no service instance.
		if (PlaybackService.instance != null) {
			duration = PlaybackService.instance.getDuration();
			totalTimeView.setText(MusicUtils.makeTimeString(this,
					duration / 1000));
		}
	}

	final private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

	@Override
	public void onLyricsStarted() {
		// Hides the lyrics panel while a lyrics download runs; onLyricsLoaded shows it again with
		// the text.
		lyricPanel.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onLyricsLoaded(String lyrics) {
		lyricPanel.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.Lyric_search)).setText(lyrics);
	}
}
