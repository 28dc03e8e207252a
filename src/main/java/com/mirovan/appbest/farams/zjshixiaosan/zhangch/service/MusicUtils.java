package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class MusicUtils {
    public static PlaybackService service = null;
    /**
     * Keyed by context; binding the same context twice keeps only the newest wrapper.
     */
    private static final HashMap bindings = new HashMap();
    private static final StringBuilder formatBuilder = new StringBuilder();
    private static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];

    /**
     * Binds an activity to the service.
     *
     * @param context  the activity.
     * @param listener the callback.
     * @return if the binding succeeds.
     */
    public static boolean bindToService(Context context, ServiceConnection listener) {
        context.startService(new Intent(context, PlaybackService.class));
        ServiceConnectionWrapper serviceConnectionWrapper = new ServiceConnectionWrapper(listener);
        bindings.put(context, serviceConnectionWrapper);
        // Flags 0 means the bind does not create the service, so it is started explicitly first.
        return context.bindService((new Intent()).setClass(context, PlaybackService.class),
                serviceConnectionWrapper, 0);
    }

    /**
     * Unbinds the activity from the service.
     *
     * @param context the activity.
     */
    public static void unbindFromService(Context context) {
        ServiceConnectionWrapper serviceConnectionWrapper =
                (ServiceConnectionWrapper) bindings.remove(context);
        // Contexts that were never bound, or already unbound, are ignored.
        if (serviceConnectionWrapper == null) {
            return;
        }
        context.unbindService(serviceConnectionWrapper);

        // Drop the service reference once nothing is bound any more.
        if (bindings.isEmpty()) {
            service = null;
        }
    }

    /**
     * Plays a list of songs immediately.
     *
     * @param context the activity context.
     * @param songIds the song ids to play.
     */
    public static void playAll(Context context, long[] songIds, int position) {
        DebugLog.error("MusicUtils", "start playing");
        // An empty list or a missing service only shows a toast; nothing is played.
        if (songIds.length == 0 || service == null) {
            if (service == null) {
                DebugLog.error("PlaybackServiceHelper", "service is null");
            }
            if (songIds.length == 0) {
                DebugLog.error("PlaybackServiceHelper", "attempt to play empty song list");
            }
            String message = context.getString(R.string.emptyplaylist, songIds.length);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        long currentAudioId = service.getAudioId();
        int queuePosition = service.getQueuePosition();
        // Reopens unless the service already holds the same list, at the same position, on the
        // same song; otherwise playback simply resumes. position is only indexed when it is not
        // -1.
        if (position == -1 || queuePosition != position || currentAudioId != songIds[position]
                || !Arrays.equals(songIds, service.getQueue())) {
            // Open the list at the requested position.
            position = position < 0 ? 0 : position;
            service.open(songIds, position);
        }
        service.play();
    }

    /**
     * Generate a time value from a duration.
     *
     * @param context  the activity.
     * @param duration the number of seconds.
     * @return the formatted duration.
     */
    public static String makeTimeString(Context context, long duration) {
        String durationFormat = context.getString(duration < 3600
                ? R.string.durationformatshort
                : R.string.durationformatlong);
        // Builder and formatter are shared across calls, so the builder is cleared before each
        // use.
        formatBuilder.setLength(0);
        formatArgs[0] = duration / 3600;
        formatArgs[1] = duration / 60;
        formatArgs[2] = duration / 60 % 60;
        formatArgs[3] = duration;
        formatArgs[4] = duration % 60;
        return formatter.format(durationFormat, formatArgs).toString();
    }
}
