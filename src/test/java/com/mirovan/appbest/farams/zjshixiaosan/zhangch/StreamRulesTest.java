/*
 * Runs the app's streaming flow under Robolectric and checks the rules that hold once a stream has
 * started. Each test starts a stream the way the app does. It then follows the activity intents
 * the app fires and checks how the playback service, its notification and the player screen react
 * to the stream's end, phone calls, broadcast commands and sources that cannot be opened.
 * Host.setUp runs before each test, and tearDown destroys the services left running.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.service.PlaybackService;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.Mp3;

/** The rules a stream lives by once started: its end, calls, commands, and failures to start. */
@RunWith(RobolectricTestRunner.class)
public class StreamRulesTest {
    /**
     * Commands go out in two forms, both used in commandsDriveTheStream: as a suffix of this
     * action (".pause"), or as a "command" extra on the bare action.
     */
    private static final String CMD = "com.mirovan.appbest.farams.zjshixiaosan.zhangch.streamingmusicservicecommand";
    private static final int NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK;
    private Application app;
    private String song;
    /**
     * No file exists at this path, so AudioDevice gives it no media info and the media player
     * refuses it.
     */
    private final String missing = "/nowhere/gone.mp3";

    @Before
    public void setUp() {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // Four seconds round up to 154 whole frames, about 64,365 bytes, which plays for about
        // 4.02 s. That is short enough for the five-second idle in the notification test to reach
        // the end.
        song = Mp3.write(new File(Environment.getExternalStorageDirectory(), "night.mp3"), 4).getPath();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Starts the stream as Play now does; the loading screen is left once it reported. */
    private StreamStarterActivitys start(String url) {
        // A throwaway activity serves as the caller. startStream only queues the
        // StreamStarterActivitys intent, which launch then picks up.
        StreamStarterActivitys.startStream(Robolectric.buildActivity(android.app.Activity.class).get(), url,
                "Night Drive", "The Lanterns", "Roads", "");
        ((AppValues) app).setValue(url);
        return launch(StreamStarterActivitys.class);
    }

    private <T extends android.app.Activity> T launch(Class<T> type) {
        // The intent is taken off the queue even when it names another class, so a mismatch
        // returns null and loses that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        // setup runs the activity through create, start and resume. Idling then runs the work
        // ServiceHost posts, such as onStartCommand and onServiceConnected.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowMainLooper().idle();
        if (controller.get().isFinishing()) {
            // A finishing activity is torn down so it does not linger, but its instance is still
            // returned so tests can assert isFinishing.
            controller.pause().stop().destroy();
        }
        return controller.get();
    }

    private SearchMusicPlayerActivity play() {
        start(song);
        // The loading screen has already finished by now, and the player it opened is the next
        // started activity.
        return launch(SearchMusicPlayerActivity.class);
    }

    @Test
    public void notificationReopensThePlayerAndTheStreamsEndClosesIt() {
        SearchMusicPlayerActivity player = play();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 101 carries the intent that reopens the app.
        Intent reopen = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
        // Running only create is enough: a starter opened while a stream is on finishes at once
        // and forwards to the player instead of starting a new stream.
        StreamStarterActivitys again = Robolectric.buildActivity(StreamStarterActivitys.class, reopen).create().get();
        assertTrue(again.isFinishing());
        assertEquals(SearchMusicPlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Five seconds outlast the 4.02-second song, so its end must close the player and remove
        // the notification.
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertTrue(player.isFinishing());
        assertNull(shadowOf(nm).getNotification(101));
    }

    @Test
    public void callPausesAndItsEndFadesBackInOnlyWhatWasPlaying() {
        SearchMusicPlayerActivity player = play();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing, then off-hook, reaches the app through the shadow's listeners, and the stream
        // pauses.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(PlaybackService.instance.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Only 100 ms after the call ends, playback has resumed but the volume is still between 0
        // and 1. A further 1500 ms brings it to full volume, so the fade finishes within 1.6 s.
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        assertTrue(PlaybackService.instance.isPlaying());
        float volume = shadowOf(PlaybackService.mediaPlayer).getLeftVolume();
        assertTrue(volume > 0f && volume < 1f);
        shadowMainLooper().idleFor(Duration.ofMillis(1500));
        assertEquals(1f, shadowOf(PlaybackService.mediaPlayer).getLeftVolume(), 0f);

        // A user pause must survive a call: its end brings back only what was playing before it.
        player.findViewById(R.id.btn_pause_search).performClick();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        assertFalse(PlaybackService.instance.isPlaying());
    }

    @Test
    public void commandsDriveTheStream() {
        SearchMusicPlayerActivity player = play();
        command(new Intent(CMD + ".pause"));
        assertFalse(PlaybackService.instance.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play_search).getVisibility());
        command(new Intent(CMD + ".play"));
        assertTrue(PlaybackService.instance.isPlaying());
        command(new Intent(CMD).putExtra("command", "togglepause"));
        assertFalse(PlaybackService.instance.isPlaying());
        command(new Intent(CMD + ".togglepause"));
        assertTrue(PlaybackService.instance.isPlaying());
        // Two seconds of play put the position past 1000 ms, so "previous" has to rewind for the
        // next assertion to hold.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        command(new Intent(CMD + ".previous"));
        assertTrue(PlaybackService.instance.getPosition() < 1000);
        command(new Intent(CMD).putExtra("command", "stop"));
        assertFalse(PlaybackService.instance.isPlaying());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(101));
        // The player is expected to finish on "next" once "stop" has run.
        command(new Intent(CMD + ".next"));
        assertTrue(player.isFinishing());
    }

    private void command(Intent intent) {
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to the registered receivers before the caller asserts.
        shadowMainLooper().idle();
    }

    @Test
    public void addressThatCannotOpenFailsTheStart() {
        StreamStarterActivitys starter = start(missing);
        // The starter gives up on its own: it finishes, shows the fail_to_start_stream toast and
        // opens no player.
        assertTrue(starter.isFinishing());
        assertEquals(app.getString(R.string.fail_to_start_stream), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void preloadOpensThePlayerOrReportsLinkFailed() {
        // The flag is needed because the start comes from the application context rather than an
        // activity.
        app.startActivity(new Intent(app, NetStreamStarterActivity.class).putExtra("url", song).addFlags(NEW_TASK)
                .putExtra("song", "Night Drive").putExtra("artist", "The Lanterns").putExtra("album", "Roads"));
        // The preloader finishes after handing the stream to the player, which must then be
        // playing.
        assertTrue(launch(NetStreamStarterActivity.class).isFinishing());
        SearchMusicPlayerActivity player = launch(SearchMusicPlayerActivity.class);
        assertNotNull(player);
        assertTrue(PlaybackService.instance.isPlaying());

        // With no file behind the url, the preloader still finishes but shows "Link failed"
        // instead.
        app.startActivity(new Intent(app, NetStreamStarterActivity.class).putExtra("url", missing).addFlags(NEW_TASK));
        assertTrue(launch(NetStreamStarterActivity.class).isFinishing());
        assertEquals("Link failed", ShadowToast.getTextOfLatestToast());
    }
}
