/*
 * Playback screen that controls a music service only through start-service intents, whose "op"
 * extra picks the action, and that shows the service's state as it comes back in broadcasts.
 * onCreate reads parallel arrays of ids, titles, artists and albums plus a start position from the
 * launching intent, and restores the loop and shuffle flags from the "userState" preferences. It
 * then calls setupPlayback, startPlayback and loadTrackInfo in that order. playPrevious and
 * playNext move the position, either stepping with wrap-around or drawing at random against a
 * static shuffle history, and then repeat the stop, setup and start sequence. The static fields
 * are shared with the listener, receiver and handler classes built here, each of which receives
 * this activity.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.helper.ActivityHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AlbumArtTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.LyricsCallback;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.LyricsTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.SearchUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MusicPlayerActivity extends Activity implements View.OnClickListener, LyricsCallback {
    /* Broadcast actions handled by serviceReceiver */
    static final String currentTimeAction = AppValues.packageName + ".currentTime";
    static final String durationAction = AppValues.packageName + ".duration";
    static final String updateAction = AppValues.packageName + ".update";
    public static final String endRepeatAction = AppValues.packageName + ".endrepeat";

    /* Fields */
    public static int loopMode = 2;
    public static boolean shuffleEnabled = false;
    /**
     * The number of history slots filled in the current shuffle cycle. It is the index where the
     * next position is written and is reset to 0 when it reaches the list length minus one.
     */
    public static int shuffleCount = 0;
    /**
     * Positions already played in this shuffle cycle, with -1 marking an empty slot; onCreate
     * sizes it to the list length.
     */
    public static int shuffleHistory[];

    /**
     * The four arrays are parallel: position indexes the same track in each of them.
     */
    int[] songIds;
    private String[] titles;
    private String[] artists;
    private String[] albums;

    /* Views */
    private NotificationManager notificationManager;
    private FavoritesDatabase statsDb;
    SeekBar seekBar = null;
    TextView currentTimeView;
    TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Static, so each new instance overwrites them with its own views.
     */
    private static TextView songNameView;
    private static TextView artistView;

    private View lyricPanel = null;
    public static ImageView albumArt;

    /* Lyrics related */
    private AlbumArtTask albumArtTask = null;
    private LyricsTask lyricTask = null;
    private String encodedTitle;
    private String encodedArtist;

    /**
     * Index of the current track in the parallel arrays; only onCreate, playPrevious and playNext
     * change it.
     */
    int position;

    private AdRefreshHandler adRefreshHandler;
    /**
     * Set by setupPlayback the first time it registers serviceReceiver.
     */
    private boolean statusReceiverRegistered;
    ImageView shuffleButton;
    private ImageView repeatButton;

    final Handler uiHandler = new Handler();
    /**
     * onCreate posts this once to uiHandler on the main thread.
     */
    final Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * Static and null until the end of onCreate, where it wraps a StateMessageHandler bound to
     * this activity.
     */
    public static Handler updateHandler;

    /**
     * Registered once through setupPlayback and unregistered in onDestroy.
     */
    private final BroadcastReceiver serviceReceiver = new PlaybackStateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback);

        ActivityHelper activityHelper = new ActivityHelper(this);
        adRefreshHandler = new AdRefreshHandler(activityHelper.getAdView());

        songNameView = (TextView) findViewById(R.id.tvSongName);
        artistView = (TextView) findViewById(R.id.tvArtist);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_prev);
        ImageButton btnForward = (ImageButton) findViewById(R.id.btn_next);
        playButton = (ImageButton) findViewById(R.id.btn_play);
        pauseButton = (ImageButton) findViewById(R.id.btn_pause);

        seekBar = (SeekBar) findViewById(R.id.SeekBar);
        currentTimeView = (TextView) findViewById(R.id.CurrentTime);
        totalTimeView = (TextView) findViewById(R.id.TotalTime);

        lyricPanel = findViewById(R.id.LyricPanel);

        shuffleButton = (ImageView) findViewById(R.id.btn_shuffle);
        repeatButton = (ImageView) findViewById(R.id.btn_repeat);
        albumArt = (ImageView) findViewById(R.id.AlbumArt);
        ImageView shareTrackImage = (ImageView) findViewById(R.id.songs_share);

        Bundle e = getIntent().getExtras();
        // shuffleHistory is created only when the intent carries ids, and it gets exactly one slot
        // per track.
        songIds = e.getIntArray("_ids");

        if (songIds != null) {
            shuffleHistory = new int[songIds.length];
            // -1 is never a valid index, so a fresh history matches no position; filling it with
            // zeros would mark track 0 as played.
            Arrays.fill(shuffleHistory, -1);
        }

        position = e.getInt("position");
        titles = e.getStringArray("_titles");
        artists = e.getStringArray("_artists");
        albums = e.getStringArray("_albums");

        // Only the starting track gets these placeholders here; other positions are patched as
        // they become current.
        if (artists[position] == null) {
            artists[position] = "unknown";
        }

        if (albums[position] == null) {
            albums[position] = "unknown";
        }

        SharedPreferences mPrefs = getSharedPreferences("userState", Context.MODE_PRIVATE);
        // With no stored preferences, playback starts in mode 2 with shuffle off.
        loopMode = mPrefs.getInt("loop_flag", 2);
        shuffleEnabled = mPrefs.getBoolean("random_flag", false);

        // The title is cut at its first bracket, so "Song (Live)" becomes "Song " and keeps the
        // trailing space.
        if (titles[position].contains("(")) {
            int bracketIndex = titles[position].indexOf("(");
            titles[position] = titles[position].substring(0, bracketIndex);
        } else if (titles[position].contains(" (")) {
            int bracketIndex = titles[position].indexOf(" (");
            titles[position] = titles[position].substring(0, bracketIndex);
        }

        btnBack.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        shareTrackImage.setOnClickListener(this);

        uiHandler.post(progressUpdater);

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        shuffleButton.setOnClickListener(new ShuffleClickListener(this));

        repeatButton.setOnClickListener(new RepeatClickListener(this));

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        statsDb = new FavoritesDatabase(this);

        // setupPlayback sends the track list and position and registers the receiver,
        // startPlayback sends op 1, and loadTrackInfo then starts the lyric and art lookups for
        // the same position.
        setupPlayback();

        startPlayback();

        loadTrackInfo();

        StateMessageHandler mHandler = new StateMessageHandler(this);
        updateHandler = new Handler(mHandler);
    }

    /**
     * Takes the current mode and stores the opposite one: 1 becomes 2 with the repeat-all icon,
     * and 2 becomes 1 with the repeat-one icon. commit writes the preference synchronously. Any
     * other value leaves the mode unchanged, but the shuffle icon is still redrawn from
     * shuffleEnabled.
     */
    void setLoopMode(int loopMode) {

        SharedPreferences prefs = this.getSharedPreferences("userState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        switch (loopMode) {
            case 1:
                // The class name is needed because the parameter hides the static field.
                MusicPlayerActivity.loopMode = 2;

                editor.putInt("loop_flag", 2);
                editor.commit();
                this.repeatButton.setBackgroundResource(R.drawable.btn_repeat_repeat_all);
                break;
            case 2:
                MusicPlayerActivity.loopMode = 1;

                editor.putInt("loop_flag", 1);
                editor.commit();
                this.repeatButton.setBackgroundResource(R.drawable.btn_repeat_repeat_one);
                break;
            default:
                break;
        }

        if (MusicPlayerActivity.shuffleEnabled) {
            this.shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
        } else {
            this.shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_off);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adRefreshHandler != null) {
            adRefreshHandler.startAdRefresh();
        }

        // Redraws the repeat icon from the static mode each time the screen returns; every value
        // except 1 shows repeat-all.
        if (MusicPlayerActivity.loopMode == 1) {
            this.repeatButton.setBackgroundResource(R.drawable.btn_repeat_repeat_one);
        } else {
            this.repeatButton.setBackgroundResource(R.drawable.btn_repeat_repeat_all);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adRefreshHandler != null) {
            adRefreshHandler.stopAdRefresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Cleans up the current title and artist and starts the lyrics and album art lookups
     */
    void loadTrackInfo() {
        // onCreate filled in only the initial position; a later one may still hold null.
        if (artists[position] == null) {
            artists[position] = "unknown";
        }

        // The arrays keep the text as received, and each use recodes it once. The trim cuts it
        // where it would cut the recoded text, as "(" never ends a two-byte GBK character.
        if (titles[position].contains("(")) {
            int bracketIndex = titles[position].indexOf("(");
            titles[position] = titles[position].substring(0, bracketIndex);
        } else if (titles[position].contains(" (")) {
            int bracketIndex = titles[position].indexOf(" (");
            titles[position] = titles[position].substring(0, bracketIndex);
        }

        // The title gets a space before encoding, and URLEncoder turns that space into "+". With a
        // recoded title of "Hello" and artist "Adele", the query appended below ends in
        // "hello+adele".
        try {
            encodedTitle = URLEncoder.encode((AppHelper.recodeLatin1ToGbk(titles[position]) + " ")
                    .toLowerCase(Locale.getDefault()), "UTF-8");
            encodedArtist = URLEncoder.encode(AppHelper.recodeLatin1ToGbk(artists[position])
                    .toLowerCase(Locale.getDefault()), "UTF-8");
        } catch (UnsupportedEncodingException error) {
            DebugLog.error("MusicPlayerActivity", "Error is:", error);
        }

        // A lookup still running for the previous track is cancelled before the field is given a
        // new task.
        if (lyricTask != null) {
            lyricTask.cancel(true);
        }
        lyricTask = new LyricsTask(this);

        if (encodedTitle != null || encodedArtist != null ||
                !"".equals(null) || !"".equals(encodedArtist)) {
            lyricTask.execute(new String[] {SearchUrls.lyricsSearchUrl + encodedTitle + encodedArtist});
        }

        // The old image is cleared only when an earlier art task exists, so the previous cover is
        // not left on screen during the new lookup.
        if (albumArtTask != null) {
            albumArtTask.cancel(true);
            albumArt.setImageBitmap(null);
        }

        // The art lookup runs when either the artist or the album is non-empty; a placeholder
        // "unknown" counts as non-empty.
        if ((artists[position] != null && !"".equals(artists[position]))
                || (albums[position] != null && !"".equals(albums[position]))) {
            albumArtTask = new AlbumArtLoader(albumArt);
            albumArtTask.execute(new String[] {AppHelper.recodeLatin1ToGbk(artists[position]),
                    AppHelper.recodeLatin1ToGbk(albums[position])});
        }
    }

    final void setupPlayback() {
        playTrack();

        // Each track change comes here again, but the receiver is registered only once.
        if (!statusReceiverRegistered) {
            registerStatusReceiver();
            statusReceiverRegistered = true;
        }
    }

    /**
     * Resets the seek bar, shows the recoded title and artist, and then sends the whole list with
     * the current position to the service.
     */
    private void playTrack() {
        seekBar.setProgress(0);

        if (titles[position].length() > 15) {
            songNameView.setText(AppHelper.recodeLatin1ToGbk(titles[position]));
        } else {
            songNameView.setText(AppHelper.recodeLatin1ToGbk(titles[position]));
        }

        artistView.setText(AppHelper.recodeLatin1ToGbk(artists[position]));

        // Select the correct song Id
        Intent i = new Intent();
        // This intent has no "op" extra and is the only one that carries position, so the service
        // learns the current track from this call.
        i.putExtra("_ids", songIds);
        i.putExtra("_titles", titles);
        i.putExtra("_artists", artists);
        i.putExtra("_albums", albums);
        i.putExtra("position", position);
        i.setAction(AppValues.packageName + ".MUSIC_SERVICE");

        // AppHelper resolves the action intent into one that startService can deliver.
        startService(AppHelper.resolveServiceIntent(this, i));
    }

    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(currentTimeAction);
        intentFilter.addAction(durationAction);
        intentFilter.addAction(updateAction);
        intentFilter.addAction(endRepeatAction);
        intentFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.next");

        registerReceiver(serviceReceiver, intentFilter);
    }

    /**
     * Patches nulls at the current position to "unknown" before sending the arrays, shows the
     * pause button, and sends op 1.
     */
    final void startPlayback() {
        if (artists[position] == null) {
            artists[position] = "unknown";
        }

        if (titles[position] == null) {
            titles[position] = "unknown";
        }

        if (albums[position] == null) {
            albums[position] = "unknown";
        }

        // Only the on icon is set here; the off state is left to whatever icon is already shown.
        if (shuffleEnabled) {
            shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
        }

        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);

        // Start playback
        Intent i = new Intent();
        i.putExtra("_ids", songIds);
        i.putExtra("_titles", titles);
        i.putExtra("_artists", artists);
        i.putExtra("_albums", albums);
        // Unlike playTrack, no position extra is sent; the track comes from the latest playTrack
        // intent.
        i.setAction(AppValues.packageName + ".MUSIC_SERVICE");
        i.putExtra("op", 1);

        startService(AppHelper.resolveServiceIntent(this, i));
    }

    void pausePlayback() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same notification id is cancelled in stopPlayback.
        int SIMPLE_NOTFICATION_ID = 1100;
        notificationManager.cancel(SIMPLE_NOTFICATION_ID);

        // Shows the play button in place of the pause button, the reverse of startPlayback.
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        Intent i = new Intent();
        i.setAction(AppValues.packageName + ".MUSIC_SERVICE");
        i.putExtra("op", 2);

        startService(AppHelper.resolveServiceIntent(this, i));
    }

    private void stopPlayback() {
        int SIMPLE_NOTFICATION_ID = 1100;
        notificationManager.cancel(SIMPLE_NOTFICATION_ID);

        // Stop playback
        Intent controlIntent = new Intent();
        controlIntent.setAction(AppValues.packageName + ".MUSIC_SERVICE");
        controlIntent.putExtra("op", 3);

        // op 3 stops the current track before setupPlayback sends the next one.
        startService(AppHelper.resolveServiceIntent(this, controlIntent));
    }

    /**
     * Sends the given progress value unchanged with op 4.
     */
    final void seekPlayback(int progress) {
        Intent i = new Intent();
        i.setAction(AppValues.packageName + ".MUSIC_SERVICE");
        i.putExtra("op", 4);
        i.putExtra("progress", progress);

        startService(AppHelper.resolveServiceIntent(this, i));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.songs_share:
                shareTrack(position);
                break;
            case R.id.btn_prev:
                playPrevious();
                break;
            case R.id.btn_play:
                startPlayback();
                break;
            case R.id.btn_pause:
                pausePlayback();
                break;
            case R.id.btn_next:
                playNext();
                break;
            default:
                break;
        }
    }

    /**
     * Rejection sampling: it draws uniformly from 0 to upperBound − 1 until it gets an index that
     * is not in the history. With three tracks and positions 0 and 2 recorded, draws repeat until
     * they give 1. Callers fill at most upperBound − 1 slots before clearing the history, so at
     * least one index stays free and the loop ends.
     */
    public static int randomIndex(int upperBound) {
        int result = (int) (Math.random() * upperBound);
        while (containsIndex(result, upperBound)) {
            result = (int) (Math.random() * upperBound);
        }

        return result;
    }

    /**
     * Reads the first upperBound entries. onCreate fills a fresh history with -1, so no index
     * counts as recorded until one is.
     */
    private static boolean containsIndex(int randomIndex, int upperBound) {
        boolean result = false;
        for (int i = 0; i < upperBound; i++) {
            if (randomIndex == shuffleHistory[i]) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Counts a play for the track being left, then either repeats the current track or moves to
     * another one and restarts the service sequence.
     */
    void playPrevious() {
        recordPlay(songIds[position]);

        // With a single track or repeat-one mode, position stays the same: op 5 with a length of 1
        // goes to the service, followed by op 1.
        if (songIds.length == 1 || loopMode == 1) {
            Intent i = new Intent();
            i.setAction(AppValues.packageName + ".MUSIC_SERVICE");
            i.putExtra("length", 1);
            i.putExtra("op", 5);

            startService(AppHelper.resolveServiceIntent(this, i));

            startPlayback();
        } else {
            if (shuffleEnabled) {
                // Records the current position in the next slot and draws an unrecorded one. With
                // three tracks and shuffleCount at 2, the history is cleared first, the current
                // position goes into slot 0, and the count becomes 1.
                if (shuffleCount < songIds.length - 1) {
                    shuffleHistory[shuffleCount] = position;
                    this.position = randomIndex(songIds.length);
                    shuffleCount++;
                } else {
                    shuffleCount = 0;
                    for (int i = 0; i < songIds.length; i++) {
                        shuffleHistory[i] = -1;
                    }
                    shuffleHistory[shuffleCount] = position;
                    this.position = randomIndex(songIds.length);
                    shuffleCount++;
                }
            } else if (position == 0) {
                position = songIds.length - 1;
            } else if (position > 0) {
                position -= 1;
            }

            // Lookups start for the new track before stop, setup and start send its intents.
            loadTrackInfo();
            stopPlayback();
            setupPlayback();
            startPlayback();
        }
    }

    /**
     * Mirrors playPrevious, but it sends op 6 when staying on the same track, does not record a
     * play, and starts the lookups after setupPlayback.
     */
    void playNext() {
        if (songIds.length == 1 || loopMode == 1) {
            Intent i = new Intent();
            i.setAction(AppValues.packageName + ".MUSIC_SERVICE");
            i.putExtra("length", 1);
            i.putExtra("op", 6);

            startService(AppHelper.resolveServiceIntent(this, i));

            startPlayback();
        } else {
            if (shuffleEnabled) {
                if (shuffleCount < songIds.length - 1) {
                    shuffleHistory[shuffleCount] = position;
                    position = randomIndex(songIds.length);
                    shuffleCount++;
                } else {
                    shuffleCount = 0;
                    for (int i = 0; i < songIds.length; i++) {
                        shuffleHistory[i] = -1;
                    }
                    shuffleHistory[shuffleCount] = position;
                    position = randomIndex(songIds.length);
                    shuffleCount++;
                }
            } else if (position == songIds.length - 1) {
                position = 0;
            } else if (position < songIds.length - 1) {
                position += 1;
            }

            stopPlayback();
            setupPlayback();
            loadTrackInfo();

            if (titles[position].length() > 15) {
                songNameView.setText(AppHelper.recodeLatin1ToGbk(titles[position]));
            } else {
                songNameView.setText(AppHelper.recodeLatin1ToGbk(titles[position]));
            }

            artistView.setText(AppHelper.recodeLatin1ToGbk(artists[position]));
            startPlayback();
        }
    }

    /**
     * Converts milliseconds to minutes and seconds. For example, 185000 gives "03:05", while
     * 3725000 (62 minutes 5 seconds) gives "02:05" because the minutes are taken modulo 60.
     */
    String formatTime(int duration) {
        int seconds = duration / 1000;
        int minutes = (seconds / 60);
        seconds = seconds % 60;

        int minutesOfHour = minutes % 60;

        return String.format(Locale.getDefault(), "%02d:%02d", minutesOfHour, seconds);
    }

    /**
     * Shares the track's media-store audio URI built from its id, together with a text that names
     * the title twice. A toast reports failure when no app can handle the chooser.
     */
    private void shareTrack(int trackNumber) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("audio/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songIds[trackNumber]));

        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hi, sweetie, I am enjoying a wonderful song \""
                + titles[trackNumber]
                + "\" from MP3 Music Download, an excellent tool worth a shot! "
                + "You won't be disappointed after using it! Download Mp3 Music download and Search \""
                + titles[trackNumber]
                + "\" in search former and download it totally free."
                + " Mp3 Music download Link: https://market.android.com/details?id="
                + getApplication().getPackageName());

        try {
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (ActivityNotFoundException error) {
            Toast.makeText(this, "Unable to share", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Increments the play count of one track, or creates its row. When a row is found, the count
     * is read from column 2, so 4 becomes 5; otherwise a row with a count of 1 is inserted. Both
     * paths stamp the local time in "yyyy-MM-dd HH:mm:ss" and close the cursor.
     */
    void recordPlay(int recordId) {
        Cursor cursor = statsDb.findByPlayId(recordId);
        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateString = dateFormat.format(currentDate);

        if (cursor != null && cursor.getCount() != 0) {
            // Only the first matching row is read.
            cursor.moveToNext();
            int clicks = cursor.getInt(2);
            clicks++;
            ContentValues cv = new ContentValues();
            cv.put("play_id", recordId);
            cv.put("clicks", clicks);
            cv.put("latest", dateString);
            statsDb.update(cv, recordId);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("play_id", recordId);
            cv.put("clicks", 1);
            cv.put("latest", dateString);
            statsDb.insert(cv);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /* Memory Cleanup clockwork */
        if (statsDb != null) {
            statsDb.close();
            statsDb = null;
        }

        // Cancelling keeps pending lyric and art tasks from holding on to this destroyed screen.
        if (lyricTask != null)
            lyricTask.cancel(true);
        if (albumArtTask != null)
            albumArtTask.cancel(true);

        // This runs without checking statusReceiverRegistered; it relies on setupPlayback, which
        // onCreate calls, having registered the receiver.
        this.unregisterReceiver(this.serviceReceiver);
    }

    @Override
    public void onLyricsStarted() {
        // INVISIBLE hides the panel but keeps its space in the layout, so the screen does not
        // shift while lyrics load.
        lyricPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLyricsLoaded(String lyrics) {
        // The panel becomes visible again only once lyrics arrive.
        lyricPanel.setVisibility(View.VISIBLE);
        TextView lyricView = (TextView) findViewById(R.id.Lyric);
        lyricView.setText(lyrics);
    }
}
