/*
 * Drives the MediaPlayer held in the static PlaybackService.mediaPlayer, so every method acts on
 * whatever player that field holds at the time, including one swapped in by ErrorCallback.
 * setDataSource loads a source with a blocking prepare, while setDataSourceAsync uses prepareAsync
 * and lets PreparedCallback announce readiness. Both attach the completion and error listeners and
 * set initialized only when no call throws. handler must be set through setHandler before playback
 * completes or fails, since the listeners post to it.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

public class MultiPlayer {
    /**
     * For the async path this becomes true once preparation has started, not when the player is
     * ready.
     */
    boolean initialized;
    final PlaybackService service;
    final MediaPlayer.OnCompletionListener completionListener;
    final MediaPlayer.OnPreparedListener preparedListener;
    final MediaPlayer.OnErrorListener errorListener;
    Handler handler;

    public MultiPlayer(PlaybackService service) {
        this.service = service;
        initialized = false;
        completionListener = new CompletionListener(this);
        preparedListener = new PreparedCallback(this);
        errorListener = new ErrorCallback(this);
        // A partial wake lock keeps the CPU awake while audio plays with the
        // screen off.
        PlaybackService.mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
    }

    public void setDataSourceAsync(String path) {
        try {
            PlaybackService.mediaPlayer.reset();
        } catch (Exception ignored) {
            // The current player could not be reset, so replace it
            try {
                // When reset throws, a new player with the same wake mode takes the static field
                // and loading continues on it.
                PlaybackService.mediaPlayer = new MediaPlayer();
                PlaybackService.mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            } catch (Exception ex) {
                initialized = false;
                return;
            }
        }

        try {
            PlaybackService.mediaPlayer.setDataSource(path);
            PlaybackService.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            PlaybackService.mediaPlayer.setOnPreparedListener(preparedListener);
            PlaybackService.mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            initialized = false;
            return;
        }
        // Reached only when every call above succeeded; preparation may still be running at this
        // point.
        PlaybackService.mediaPlayer.setOnCompletionListener(completionListener);
        PlaybackService.mediaPlayer.setOnErrorListener(errorListener);
        initialized = true;
    }

    public void setDataSource(String path) {
        try {
            PlaybackService.mediaPlayer.reset();
            // Clears the prepared listener so one left by an earlier async load does not broadcast
            // for this synchronous load.
            PlaybackService.mediaPlayer.setOnPreparedListener(null);
            if (path.startsWith("content://")) {
                PlaybackService.mediaPlayer.setDataSource(service, Uri.parse(path));
            } else {
                PlaybackService.mediaPlayer.setDataSource(path);
            }
            PlaybackService.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the caller until the source is ready or throws.
            PlaybackService.mediaPlayer.prepare();
        } catch (Exception ex) {
            initialized = false;
            return;
        }
        PlaybackService.mediaPlayer.setOnCompletionListener(completionListener);
        PlaybackService.mediaPlayer.setOnErrorListener(errorListener);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPlaying() {
        return PlaybackService.mediaPlayer.isPlaying();
    }

    public void start() {
        PlaybackService.mediaPlayer.start();
    }

    public void stop() {
        PlaybackService.mediaPlayer.reset();
        initialized = false;
    }

    public void release() {
        // stop resets first; after release the static player is unusable until a new one replaces
        // it.
        stop();
        PlaybackService.mediaPlayer.release();
    }

    public void pause() {
        PlaybackService.mediaPlayer.pause();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * MediaPlayer reports milliseconds as an int, widened here to long.
     */
    public long duration() {
        return PlaybackService.mediaPlayer.getDuration();
    }

    public long position() {
        return PlaybackService.mediaPlayer.getCurrentPosition();
    }

    public void setVolume(float vol) {
        PlaybackService.mediaPlayer.setVolume(vol, vol);
    }
}
