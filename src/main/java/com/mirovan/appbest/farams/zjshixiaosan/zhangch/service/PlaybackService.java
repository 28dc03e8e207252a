/*
 * Plays audio as a started and bound service that owns the static MediaPlayer and its MultiPlayer
 * wrapper. It loads either one stream address or a position in a queue of media library ids, and
 * it broadcasts metachanged, playstatechanged and playbackcomplete so screens can follow. Playing
 * puts the service in the foreground with notification 101, and stop takes it out again. Address
 * loads go through LoadTask with the LocalDeviceMediaPlayer, and starts go through ExecuteTask.
 * onCreate sets the statics and registers the command receiver and call listener, and onDestroy
 * undoes each of these.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.StreamStarterActivitys;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Streams one address, or plays a queue of media library ids, through the shared MediaPlayer.
 * Activities bind it through MusicUtils; the running service is also reachable as instance.
 */
public class PlaybackService extends Service {

    /**
     * Set at the end of onCreate and cleared first in onDestroy, so it is null whenever no service
     * is running.
     */
    public static PlaybackService instance;
    /**
     * Shared by MultiPlayer and ErrorCallback, which replaces it when the media server dies.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Wraps mediaPlayer. Start, seek, position, duration and isPlaying are guarded by
     * isInitialized, since the wrapper may have no source open.
     */
    public static MultiPlayer player;

    /**
     * A stream URL, or for a queue entry the library content URI of its id; play(url, ...)
     * compares against it to decide whether to reload.
     */
    public String currentUrl;
    public String currentTitle;
    public String currentArtist;
    String currentAlbum;
    String currentLyricUrl;
    /**
     * Set while a call holds playback that was playing, so the call's end resumes it.
     */
    boolean resumeAfterCall = false;
    PowerManager.WakeLock wakeLock;
    /**
     * Created in onCreate on the service's thread, so it dispatches there to
     * ServiceHandlerCallback and also runs the posted ExecuteTask.
     */
    Handler handler;

    /**
     * Media library ids; null while a single stream plays, in which case next ends playback and
     * previous restarts the song.
     */
    private long[] queue;
    /**
     * Index into queue, or -1 when there is no queue; open stores it unchecked, so it must lie
     * within the list.
     */
    private int queuePosition = -1;
    private LocalDeviceMediaPlayer device;
    private final IBinder binder = new LocalBinder(this);
    private final BroadcastReceiver commandReceiver = new CommandReceiver(this);
    private final PhoneStateListener phoneListener = new PhoneCallListener(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are replaced on each creation; the MediaPlayer is made first because
        // MultiPlayer shares it.
        mediaPlayer = new MediaPlayer();
        player = new MultiPlayer(this);
        handler = new Handler(new ServiceHandlerCallback(this));
        // MultiPlayer sends its events to this handler, so the handler is attached before any
        // source is opened.
        player.setHandler(handler);
        device = new LocalDeviceMediaPlayer(this);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; the class name serves as
        // its tag.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Completion takes it with a timeout and message 2 releases it, maybe after the timeout.
        wakeLock.setReferenceCounted(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand");
        filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.next");
        filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.previous");
        filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.togglepause");
        filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.play");
        filter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand.pause");
        // The six command actions go to CommandReceiver until onDestroy unregisters it.
        registerReceiver(commandReceiver, filter);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Published last, once the player, handler and listeners are in place.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        instance = null;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(commandReceiver);
        // Drops pending messages, including a delayed message 4 and any posted ExecuteTask, before
        // the player is released below.
        handler.removeCallbacksAndMessages(null);
        stopForeground(true);
        player.release();
        // With reference counting off, one release drops the lock however often it was acquired.
        wakeLock.release();
        super.onDestroy();
    }

    /**
     * Static, so any Context can send the bare action broadcasts, which carry no extras.
     */
    public static void notifyChange(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * Opens the address without blocking; the prepared listener then sends asyncopencomplete. An
     * address that cannot be opened ends at once, with playbackcomplete.
     */
    public void openStream(String url, String song, String artist, String album, String lyricUrl) {
        // Ends the current source and any pending fade-in before the queue is dropped, so the
        // stream replaces whatever was playing.
        stop();
        queue = null;
        queuePosition = -1;
        currentUrl = url;
        currentLyricUrl = lyricUrl;
        setTrackInfo(song, artist, album);
        player.setDataSourceAsync(url);
        // A failed open is reported as a finished track, and no metachanged follows.
        if (!player.isInitialized()) {
            notifyChange(this, "com.mirovan.appbest.farams.zjshixiaosan.zhangchplaybackcomplete");
            return;
        }
        notifyChange(this, "com.mirovan.appbest.farams.zjshixiaosan.zhangchmetachanged");
    }

    /**
     * Hands over the "arraylist" playlist (maps of name, artist, url): its first song is preloaded
     * and started, so it already plays when the starting screen leaves.
     */
    public void sendData(Bundle bundle) {
        // The list must hold at least one map; only the song at index 0 is read here.
        ArrayList list = (ArrayList) bundle.getSerializable("arraylist");
        HashMap song = (HashMap) list.get(0);
        queue = null;
        queuePosition = -1;
        currentUrl = (String) song.get("url");
        currentTitle = (String) song.get("name");
        currentArtist = (String) song.get("artist");
        // Both tasks are run directly on the calling thread, not posted, so the song is already
        // playing when sendData returns. The album and lyric fields keep the previous track's
        // values.
        new LoadTask(device, currentUrl).run();
        new ExecuteTask(device).run();
    }

    public void setTrackInfo(String song, String artist, String album) {
        currentTitle = song;
        currentArtist = artist;
        currentAlbum = album;
    }

    /**
     * Does nothing when no source is open; otherwise it starts playback, enters the foreground and
     * broadcasts playstatechanged.
     */
    public void play() {
        if (player.isInitialized()) {
            player.start();
            startForeground(101, buildNotification());
            notifyChange(this, "com.mirovan.appbest.farams.zjshixiaosan.zhangchplaystatechanged");
        }
    }

    /**
     * Goes on where it paused when the address is the current one; another address is loaded
     * first.
     */
    public void play(String url, String title, String artist) {
        // Reloads when the address differs or nothing is open, and a null url skips loading.
        // Example: play(currentUrl, ...) while paused continues at the paused position, while
        // another URL is loaded first.
        if (url != null && (!url.equals(currentUrl) || !player.isInitialized())) {
            queue = null;
            queuePosition = -1;
            currentUrl = url;
            currentTitle = title;
            currentArtist = artist;
            new LoadTask(device, url).run();
        }
        // Posted, so the start runs after the current message; in the reload case LoadTask has
        // already run by then.
        handler.post(new ExecuteTask(device));
    }

    public void pause() {
        // When nothing is playing, nothing changes and no broadcast is sent.
        if (isPlaying()) {
            player.pause();
            stopForeground(true);
            notifyChange(this, "com.mirovan.appbest.farams.zjshixiaosan.zhangchplaystatechanged");
        }
    }

    /**
     * Starts after a 10 ms wait and fades the volume in (message 4).
     */
    public void resume() {
        // Message 4 goes to ServiceHandlerCallback; a stop within the 10 ms removes it, so the
        // resume never happens.
        handler.sendEmptyMessageDelayed(4, 10);
    }

    public void stop() {
        // Without this, a pending resume could restart the player after the stop.
        handler.removeMessages(4);
        player.stop();
        stopForeground(true);
        notifyChange(this, "com.mirovan.appbest.farams.zjshixiaosan.zhangchplaystatechanged");
    }

    public boolean isPlaying() {
        return player.isInitialized() && player.isPlaying();
    }

    /**
     * Milliseconds, or -1 when nothing is open.
     */
    public long getPosition() {
        return player.isInitialized() ? player.position() : -1;
    }

    public long getDuration() {
        return player.isInitialized() ? player.duration() : -1;
    }

    public void seekTo(long position) {
        if (player.isInitialized()) {
            // Goes straight to the shared MediaPlayer, narrowing the long position to int
            // milliseconds.
            mediaPlayer.seekTo((int) position);
        }
    }

    /**
     * Moves on in the queue; a stream, or the queue's last song, ends with playbackcomplete.
     */
    public void next() {
        // Example: in a queue of 3 at position 1 it moves to 2 and plays; at position 2 it stops
        // and broadcasts playbackcomplete.
        if (queue != null && queuePosition < queue.length - 1) {
            queuePosition++;
            openQueued();
            play();
            return;
        }
        stop();
        notifyChange(this, "com.mirovan.appbest.farams.zjshixiaosan.zhangchplaybackcomplete");
    }

    /**
     * Goes back in the queue; a stream, or the queue's first song, starts again.
     */
    public void previous() {
        // Example: at position 0, or with no queue, seekTo(0) restarts the current song instead of
        // stopping.
        if (queue != null && queuePosition > 0) {
            queuePosition--;
            openQueued();
            play();
            return;
        }
        seekTo(0);
    }

    /**
     * Only opens the song; play must follow to start it.
     */
    public void open(long[] list, int position) {
        queue = list;
        queuePosition = position;
        openQueued();
    }

    private void openQueued() {
        stop();
        // Example: id 42 gives the audio content URI ending in "/42", which serves as both the
        // query target and the data source.
        currentUrl = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + queue[queuePosition];
        // Library songs have no lyric address, so the previous one is cleared.
        currentLyricUrl = "";
        Cursor c = getContentResolver().query(Uri.parse(currentUrl),
                new String[] { "title", "artist", "album" }, null, null, null);
        // When the row is missing or the query returns null, title, artist and album keep the
        // previous track's values.
        if (c != null) {
            if (c.moveToFirst()) {
                setTrackInfo(c.getString(0), c.getString(1), c.getString(2));
            }
            c.close();
        }
        // Uses setDataSource rather than the async call openStream uses; next and previous call
        // play right after this.
        player.setDataSource(currentUrl);
        notifyChange(this, "com.mirovan.appbest.farams.zjshixiaosan.zhangchmetachanged");
    }

    public long[] getQueue() {
        return queue;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public long getAudioId() {
        // -1 while a stream plays instead of a queued id.
        return queue != null ? queue[queuePosition] : -1;
    }

    /**
     * The ongoing notification 101; tapping it reopens the player screen for this song.
     */
    private Notification buildNotification() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
        views.setImageViewResource(R.id.icon, R.drawable.stat_notify_musicplayer);
        views.setTextViewText(R.id.trackname, currentTitle);
        views.setTextViewText(R.id.artistalbum,
                getString(R.string.notification_artist_album, currentArtist, currentAlbum));
        Notification notification = new Notification();
        notification.contentView = views;
        notification.tickerText = currentTitle;
        // An ongoing notification cannot be swiped away while the song plays.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.stat_notify_musicplayer;
        // Rebuilt from the current fields each time, so a tap opens the screen on this track.
        Intent intent = StreamStarterActivitys.buildStreamIntent(this, currentUrl, currentTitle,
                currentArtist, currentAlbum, currentLyricUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent for request code
        // 0, so an older track's extras are not kept.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return notification;
    }
}
