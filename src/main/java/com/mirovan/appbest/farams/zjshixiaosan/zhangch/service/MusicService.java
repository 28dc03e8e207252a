/*
 * Runs music playback in the background. Start intents carry track lists and commands, and the
 * service drives one static MediaPlayer with them, records each play in a favorites database,
 * keeps an ongoing notification, and broadcasts its state to the UI. onStart copies the parallel
 * id/title/artist/album arrays, turns the selected id into a MediaStore content URI, reloads the
 * player only when the id differs from lastId, prepares it, broadcasts the duration and ticks,
 * then runs the "op" command. Advancing goes through playNext, which is reached from onCompletion,
 * op 6 or a failed load, and reads loop and shuffle state from static fields of
 * MusicPlayerActivity. onCreate must run before onStart, since it builds the player and registers
 * the receivers that onDestroy removes.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.AlbumArtLoader;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.MusicPlayerActivity;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.database.FavoritesDatabase;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.model.PlaybackState;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AlbumArtTask;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.LyricsCallback;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.LyricsTask;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MusicService extends Service implements
        MediaPlayer.OnCompletionListener, LyricsCallback {

    /**
     * Id of the track chosen by the last start intent that had a position. The field starts at 0
     * and is compared with lastId to decide whether to reload.
     */
    private int currentId;
    private String currentTitle;

    /**
     * Static, so a player left by an earlier service instance is reset and released in onCreate
     * before a new one replaces it.
     */
    public static MediaPlayer player;
    /**
     * Parallel arrays indexed by position. They are replaced together only when an intent carries
     * "_ids".
     */
    private int[] ids;
    private String[] titles;
    private String[] artists;
    private String[] albums;

    /**
     * Counts consecutive data-source failures in playNext. A successful load resets it to 0, and
     * it bounds how many tracks are retried.
     */
    private int errorCount = 0;

    /**
     * Starts at 10000, so the first track whose id differs from 10000 is treated as a change and
     * loaded.
     */
    private int lastId = 10000;
    private int position;
    private Uri uri = null;
    /**
     * Last seek target in milliseconds, taken from op 4.
     */
    int progress;
    /**
     * Stays 0 until startPlayback or pausePlayback sets it to 1. onStart uses 0 to ignore list
     * requests.
     */
    int playState;
    /**
     * Created lazily by startTimeUpdates and reused after that.
     */
    Handler timeHandler = null;
    boolean ready = false;

    private final LyricsTask lyricsTask = null;
    private AlbumArtTask albumArtTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both listeners get this service. onCreate registers them and onDestroy removes them.
     */
    private final PhoneStateListener phoneListener = new PhoneStateHandler(this);
    private final BroadcastReceiver answerReceiver = new AnswerReceiver(this);

    @Override
    public void onCreate() {
        // 当MediaPlayer处于播放，暂停或者放播完毕时调用reset()方法时，该MediaPlayer对象就会回到了闲置状态
        // 调用release()方法时释放MediaPlayer相关资源
        if (player != null) {
            player.reset();  // 如果后台已经在播放歌曲，先reset()再赋给一个新的多媒体播放器
            player.release();
            player = null;
        }

        player = new MediaPlayer();
        //set OnCompletionListener
        player.setOnCompletionListener(this);
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_ANSWER);
        // onDestroy unregisters answerReceiver without a null check, so this registration must
        // happen first.
        registerReceiver(answerReceiver, iFilter);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        registerStopReceiver();
    }

    private BroadcastReceiver stopReceiver;

    /**
     * Builds the stop receiver once and reuses the same object on later calls. onDestroy
     * unregisters it and clears the field.
     */
    void registerStopReceiver() {
        //添加通知的消除
        if (stopReceiver == null)
            stopReceiver = new StopForegroundReceiver(this);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.StopForeground");
        //register broadcast
        registerReceiver(stopReceiver, iFilter);
    }

    /**
     * Rebuilds the notification for the current position. It trims the title, starts an album art
     * load into the activity's image view, posts the notification and goes foreground, then sends
     * the position to the activity's handler.
     */
    void updateNotification() {
        // The arrays keep the text unrecoded, as the intent extras carry it, and each use below
        // recodes it once.
        // 用"("或者" ("来分割歌名,需要注意的是有的歌名包含()
        if (titles[position].contains("(")) {
            int index = titles[position].indexOf("(");
            titles[position] = titles[position].substring(0, index);

        }
        else if (titles[position].contains(" (")) {
            int index = titles[position].indexOf(" (");
            titles[position] = titles[position].substring(0, index);
        }

        // Cancels the art load for the previous track and clears the image, so earlier art is not
        // left showing.
        if (albumArtTask != null) {
            albumArtTask.cancel(true);
            MusicPlayerActivity.albumArt.setImageBitmap(null);
        }

        // Art is fetched only when the artist or the album is non-empty. This check runs before
        // the placeholders below are written into the arrays.
        if ((artists[position] != null && !"".equals(artists[position]))
                || (albums[position] != null && !"".equals(albums[position]))) {
            albumArtTask = new AlbumArtLoader(MusicPlayerActivity.albumArt);
            albumArtTask.execute(AppHelper.recodeLatin1ToGbk(artists[position]),
                    AppHelper.recodeLatin1ToGbk(albums[position]));
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        /** Remote View */
        // 更改布局
        RemoteViews remote = new RemoteViews(this.getPackageName(),
                R.layout.statusbar);
        remote.setImageViewResource(R.id.icon,
                R.drawable.stat_notify_musicplayer);
        remote.setTextViewText(R.id.trackname, AppHelper.recodeLatin1ToGbk(titles[position]));
        // 如果没有artists和album的话就显示"Unknow Artist (Album)"的消息
        if (artists[position] == null || artists[position].length() <= 0) {
            artists[position] = getString(R.string.UNKNOWN_ARTIST);
        }

        if (albums[position] == null || albums[position].length() <= 0) {
            albums[position] = getString(R.string.UNKNOWN_ALBUM);
        }

        remote.setTextViewText(
                R.id.artistalbum,
                getString(R.string.notification_artist_album,
                        AppHelper.recodeLatin1ToGbk(artists[position]), AppHelper.recodeLatin1ToGbk(albums[position])));

        /** Create and send notification */
        Notification notification = new Notification();
        notification.contentView = remote;
        notification.tickerText = AppHelper.recodeLatin1ToGbk(titles[position]) +" is Playing";
        // The ongoing flag stops the user from swiping the notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.stat_notify_musicplayer;

        // Tapping the notification reopens the player activity with the full list and the current
        // position. With request code 0 and FLAG_UPDATE_CURRENT, the extras of any existing
        // pending intent are replaced.
        Intent i = new Intent(this, MusicPlayerActivity.class);
        i.putExtra("_ids", ids);
        i.putExtra("_titles", titles);
        i.putExtra("_artists", artists);
        i.putExtra("_albums", albums);
        i.putExtra("position", position);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        // Uses id 1100, the same id passed to startForeground, so both refer to the same
        // notification entry.
        mNotificationManager.notify(1100, notification);
        startForegroundCompat(notification);

        // msg.what carries the position to the activity's update handler.
        Message msg = new Message();
        msg.what = position;
        MusicPlayerActivity.updateHandler.sendMessage(msg);
    }

    /**
     * Calls stopForeground(true) through reflection, which also removes the notification. If that
     * lookup or call throws, it falls back to setForeground(false), and a second failure is
     * ignored.
     */
    void stopForegroundCompat() {
        try {

            //新系统
            Method mSetForeground = Service.class.getMethod("stopForeground", boolean.class);
            if (mSetForeground != null) {
                mSetForeground.invoke(this, true);
            }
        } catch (Exception e) {
            try {
                //老方案
                Method mSetForeground = Service.class.getMethod("setForeground", boolean.class);
                if (mSetForeground != null) {
                    mSetForeground.invoke(this, false);
                }
            } catch (Exception ex) {

            }
        }
    }

    //将service设为前台进程
    private void startForegroundCompat(Notification notification) {
        // Calls startForeground(1100, notification) through reflection. If that throws, it falls
        // back to setForeground(true), and any second exception is ignored.
        try {
            //新方法
            Method mSetForeground = Service.class.getMethod("startForeground", new Class[]{int.class, Notification.class});

            if (mSetForeground != null) {
                mSetForeground.invoke(this, 1100, notification);
            }

        } catch (Exception e) {
            try {
                //老方法
                Method mSetForeground = Service.class.getMethod("setForeground", boolean.class);
                if (mSetForeground != null) {
                    mSetForeground.invoke(this, true);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Sends the current arrays and the new position after playNext has moved to the next track.
     */
    void sendNextBroadcast() {
        Intent intent = new Intent();
        // 发送广播之前状态已经改变(player.isPlaying() == true)
        intent.setAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.next");
        intent.putExtra("_ids", ids);
        intent.putExtra("_titles", titles);
        intent.putExtra("_artists", artists);
        intent.putExtra("_albums", albums);
        intent.putExtra("position", position);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Leaves foreground first, then releases the player, then detaches the phone listener and
        // the receivers registered in onCreate.
        stopForegroundCompat();

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (lyricsTask != null)
            lyricsTask.cancel(true);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        unregisterReceiver(answerReceiver);
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A service that is restarted can be handed a null intent, and that case does nothing.
        if (intent == null) {
            return;
        }
        // Ignore list requests while nothing has been played yet
        if (playState == 0 && intent.getExtras().getInt("list", 100) == 1) {
            return;
        }

        if (intent.getIntArrayExtra("_ids") != null) {
            ids = intent.getIntArrayExtra("_ids");
            titles = intent.getStringArrayExtra("_titles");
            artists = intent.getStringArrayExtra("_artists");
            albums = intent.getStringArrayExtra("_albums");
        }
        // A position of -1 means the intent selects no track. The position field and currentId
        // then keep their earlier values.
        int posInTitles = intent.getIntExtra("position", -1);
        if (posInTitles != -1) {
            position = posInTitles;
            if (ids == null)
                return;

            // A position greater than the list length starts over at 0.
            if (position > ids.length) {
                position = 0;
            }

            currentId = ids[position];
            currentTitle = titles[position];
        }

        int length = intent.getIntExtra("length", -1);

        if (currentId != -1) {
            // The player is reset only when the id changed, so sending the same track again keeps
            // its playback. A "length" extra of 1 forces the same URI to be reloaded.
            if (lastId != currentId) {
                lastId = currentId;
                // The media id is appended as a path segment. For example, id 42 gives
                // EXTERNAL_CONTENT_URI followed by "/42".
                uri = Uri.withAppendedPath(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
                                + currentId);
                recordPlay(currentId);

                try {
                    player.reset();
                    player.setDataSource(this, uri);
                } catch (Exception ex1) {
                    // 如果歌曲的uri无效，播放下一首 跳过坏点
                    playNext();
                }
            } else if (length == 1) {
                try {
                    player.reset();
                    player.setDataSource(this, uri);
                } catch (Exception ex1) {
                    // If the uri is messed up, just go to the next track
                    playNext();
                }
            }
        }

        // Show start time and total time
        prepareDuration();
        // Starts the current-time ticker by sending message 1. stopPlayback and playNext remove
        // pending message 1.
        startTimeUpdates();
        // 发送广播播放
        if (position != -1) {
            // Tells the UI which list row to highlight, the current title, and that playback
            // started.
            Intent it = new Intent();
            it.setAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.list");
            it.putExtra("position", position);
            sendBroadcast(it);

            Intent musictitle = new Intent("com.mirovan.appbest.farams.zjshixiaosan.zhangch.musictitle");
            musictitle.putExtra("title", currentTitle);
            sendBroadcast(musictitle);

            Intent in = new Intent("com.mirovan.appbest.farams.zjshixiaosan.zhangch.play");
            sendBroadcast(in);
        }

        // Get the operation type
        int op = intent.getIntExtra("op", -1);
        if (op != -1) {
            // Op codes: 1 plays if paused, 2 pauses if playing, 3 stops, 4 seeks, 5 records a
            // play, 6 skips to the next track.
            switch (op) {
                case 1: // case 1 : player UI
                    // status is not playing, so start to play
                    if (!player.isPlaying()) {
                        startPlayback();
                        recordPlay(ids[position]);
                    }

                    break;

                case 2: // case 2 :user click pause , so stop playback
                    // if playing
                    if (player.isPlaying()) {
                        pausePlayback();
                    }

                    break;

                case 3:
                    stopPlayback();
                    break;
                case 4: // seekTo()
                    // The progress extra is used directly as the seek position in milliseconds.
                    progress = intent.getExtras().getInt("progress");
                    player.seekTo(progress);
                    break;

                case 5: // record the play of the current song
                    recordPlay(ids[position]);

                    break;

                case 6:
                    // playNext records the play of the song it starts.
                    playNext();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The intent with the currentTime action goes to the CurrentTimeCallback when the handler is
     * first built. Later calls only send message 1 again.
     */
    private void startTimeUpdates() {
        Intent intent = new Intent();
        intent.setAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.currentTime");
        if (timeHandler == null) {
            CurrentTimeCallback timeCallback = new CurrentTimeCallback(this, intent);
            timeHandler = new Handler(timeCallback);
        }
        timeHandler.sendEmptyMessage(1);
    }

    /**
     * prepare() is synchronous and runs only while the player is not playing. Any exception is
     * swallowed, so the duration is still read and broadcast either way.
     */
    private void prepareDuration() {
        Intent in = new Intent();
        in.setAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.duration");
        try {
            // If the mediaplayer is not playing, perpare it
            // 如果mediaplayer中没有播放,准备媒体播放规程时间
            if (!player.isPlaying()) {
                player.prepare();
            }

            player.setOnPreparedListener(new PreparedListener(this));
        } catch (Exception err) {
        }

        in.putExtra("duration", player.getDuration());
        sendBroadcast(in);
    }

    /**
     * Sets the shared PlaybackState.status to 2 and starts the player. It then refreshes the
     * notification so the foreground state matches the new track.
     */
    final void startPlayback() {
        // 将状态改为播放
        PlaybackState.status = 2;
        if (player != null)
            player.start();
        updateNotification();
        playState = 1;
    }

    /**
     * Pausing also leaves foreground and removes the notification. A later startPlayback posts it
     * again.
     */
    final void pausePlayback() {
        if (player != null) {
            player.pause();
            stopForegroundCompat();
        }

        playState = 1;
    }

    /**
     * After stopping, the player is prepared again and moved to 0, so a later start works without
     * loading the data source again. Errors in that step are ignored.
     */
    void stopPlayback() {
        if (player != null) {
            player.stop();
            stopForegroundCompat();

            try { // Try to prepare the player so that you can use play later
                player.prepare();
                player.seekTo(0);
            } catch (Exception ex) {
            }

            // Update the time to 00:00
            timeHandler.removeMessages(1);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The next-track broadcast is sent only when playNext returns 0.
        if (playNext() != -1)
            sendNextBroadcast();
    }

    // Pick a song to play next when on shuffle mode; the caller treats -1 as no next song
    private int pickRandomIndex() {
        int nextIndex;
        // Records the current position in shuffle history until shuffleCount reaches length-1,
        // then clears the history and starts again at slot 0. With 4 tracks, counts 0 to 2 record
        // and increment. At count 3 the history is reset to -1, the position goes into slot 0, and
        // the count becomes 1. shuffleHistory needs at least ids.length slots.
        if (MusicPlayerActivity.shuffleCount < ids.length - 1) {
            MusicPlayerActivity.shuffleHistory[MusicPlayerActivity.shuffleCount] = position;
            nextIndex = MusicPlayerActivity.randomIndex(ids.length);
            MusicPlayerActivity.shuffleCount++;
        }
        else {
            MusicPlayerActivity.shuffleCount = 0;
            for (int i = 0; i < ids.length; i++) {
                MusicPlayerActivity.shuffleHistory[i] = -1;
            }
            MusicPlayerActivity.shuffleHistory[MusicPlayerActivity.shuffleCount] = position;
            nextIndex = MusicPlayerActivity.randomIndex(ids.length);
            MusicPlayerActivity.shuffleCount++;
        }
        return nextIndex;
    }

    // Play the next song, return -1 if fail
    private int playNext() {
        // Advance only in loop mode 2 with more than one song queued
        if (ids.length != 1 && MusicPlayerActivity.loopMode == 2) {
            if (MusicPlayerActivity.shuffleEnabled) {
                int nextIndex = pickRandomIndex();
                // A -1 result stops playback, keeps the position, and still goes on to reload that
                // track below.
                if (nextIndex == -1)
                    stopPlayback();
                else
                    position = nextIndex;
            }
            else {
                // Wraps from the last track to the first. For example, with 5 tracks, position 4
                // moves to 0.
                if (position == ids.length - 1) {
                    position = 0;
                } else if (position < ids.length - 1) { // Do auto increment
                    position++;
                }
            }
        }
        uri = Uri.withAppendedPath(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
                        + ids[position]);
        // The play is recorded before loading, so a track that fails to load is still counted.
        recordPlay(ids[position]);

        // lastId is kept in step, so a later start intent for this id does not reload it.
        lastId = ids[position];
        currentTitle = titles[position];
        currentId = lastId;

        try {
            player.reset();
            player.setDataSource(this, uri);
        } catch (Exception ex1) {
            // Retries recursively by advancing again. With 3 tracks that all fail, counts 1 and 2
            // retry and count 3 sends endRepeatAction. Loop mode 1 never retries.
            errorCount++; // Update the error retry count
            if (errorCount < ids.length && MusicPlayerActivity.loopMode != 1)
                playNext(); // Try again
            else
                sendBroadcast(new Intent(MusicPlayerActivity.endRepeatAction));
            return -1;
        }
        errorCount = 0;

        // Show start time and total time
        prepareDuration();
        startTimeUpdates();
        // The player was just prepared by prepareDuration, so starting it here plays right away
        // and also refreshes the notification.
        startPlayback();
        // update list
        Intent in = new Intent();
        // Tells the list UI the new position.
        in.setAction("com.mirovan.appbest.farams.zjshixiaosan.zhangch.update");
        in.putExtra("position", position);
        sendBroadcast(in);

        // Clear pending time updates
        timeHandler.removeMessages(1);

        return 0;
    }

    /**
     * Finds the favorites row for the id. If there is none, it inserts one with clicks 1.
     * Otherwise it reads column index 2 as the click count and stores it plus one, so 4 becomes 5.
     * In both cases "latest" gets the local time as yyyy-MM-dd HH:mm:ss.
     */
    void recordPlay(int id) {
        FavoritesDatabase db = new FavoritesDatabase(this);
        Cursor c = db.findByPlayId(id);

        Date playDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = format.format(playDate);

        if (c == null || c.getCount() == 0) // 如果favorite表中没有这条记录需要创建
        {
            ContentValues cv = new ContentValues();
            cv.put("play_id", id);
            cv.put("clicks", 1);
            cv.put("latest", date);
            db.insert(cv);
        }
        else {
            // Moves the cursor from before the first row onto the first row it found.
            c.moveToNext();
            int clicks = c.getInt(2) + 1;
            ContentValues values = new ContentValues();
            values.put("play_id", id);
            values.put("clicks", clicks);
            values.put("latest", date);
            db.update(values, id);
        }

        // A new database helper is made on each call, and both the cursor and the helper are
        // closed before returning.
        if (c != null)
            c.close();
        db.close();
    }

    @Override
    public void onLyricsStarted() {
    }

    @Override
    public void onLyricsLoaded(String text) {
    }
}
