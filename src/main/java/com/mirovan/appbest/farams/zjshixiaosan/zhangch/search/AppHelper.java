/*
 * Static helpers for the search screens: a rating prompt, storage and file setup, recoding of text
 * misread as Latin-1 into GBK, and turning an implicit service intent into an explicit one. The
 * rating helpers share the static prefs field. showRatingPrompt is what loads prefs, so it must
 * run before markRatingDone, which would otherwise hit a null field.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.List;
import java.util.Random;

public class AppHelper {
    private static SharedPreferences prefs;
    /**
     * One shared generator, so repeated prompts draw from a single sequence.
     */
    private static final Random random = new Random();

    /**
     * The encoder and decoder are created once and reused by every recodeLatin1ToGbk call.
     */
    private static final CharsetEncoder latin1Encoder = Charset.forName("ISO-8859-1").newEncoder();
    private static final CharsetDecoder gbkDecoder = Charset.forName("GBK").newDecoder();

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * True when nextInt() is an exact multiple of chance, including negative multiples, so the
     * odds are about one in chance; a chance of 0 throws ArithmeticException.
     */
    private static boolean randomChance(int chance) {
        return random.nextInt() % chance == 0;
    }

    private static boolean isRatingDone() {
        return prefs.getBoolean("USER_RATING_DONE", false);
    }

    /**
     * Creates the parent directories first, because createNewFile fails when they are missing; a
     * creation failure is logged rather than thrown.
     */
    public static void ensureFileExists(String storagePath) {
        File file = new File(storagePath);
        if (file.exists()) {
            DebugLog.error("TTT", "file-exists");
        } else {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                DebugLog.error("ensureFileExists", "File creation failed", e);
            }
        }
    }

    /**
     * Writes to the preferences of whichever activity last went through showRatingPrompt; commit
     * writes synchronously.
     */
    public static void markRatingDone() {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("USER_RATING_DONE", true);
        edit.commit();
    }

    public static void showRatingPrompt(Activity ctx) {
        // Rebinds prefs to this activity's private preferences on every call, so the rating flag
        // is per activity.
        prefs = ctx.getPreferences(Context.MODE_PRIVATE);
        // Shows the dialog only until the rating is marked done, and then only on about half of
        // the calls.
        if (!isRatingDone() && AppHelper.randomChance(2)) {
            DebugLog.error("rating:", "run");
            ctx.showDialog(10001);
        }
    }

    /**
     * Turns each char back into one Latin-1 byte and decodes those bytes as GBK, which recovers
     * Chinese text whose GBK bytes were read as Latin-1.
     */
    public static String recodeLatin1ToGbk(String inputString) {
        String outputString;
        try {
            CharBuffer cbs = CharBuffer.wrap(inputString);
            ByteBuffer bbs = latin1Encoder.encode(cbs);
            CharBuffer cbd = gbkDecoder.decode(bbs);
            outputString = cbd.toString();
        } catch (Exception e) {
            // Any char outside Latin-1, or bytes that are not valid GBK, makes the input come back
            // unchanged.
            outputString = inputString;
        }
        return outputString;
    }

    public static Intent resolveServiceIntent(Context context, Intent intent) {
        Intent implicitIntent;
        PackageManager pm = context.getPackageManager();
        // Retrieve all services that can match the given intent
        List<ResolveInfo> resInfo = pm.queryIntentServices(intent, 0);

        // Make sure only one match was found
        if (resInfo == null || resInfo.size() != 1) {
            // Both zero matches and several matches give null, so callers get an explicit intent
            // only when exactly one service can handle it.
            implicitIntent = null;
        } else {
            // Get component info and create ComponentName
            ResolveInfo serviceInfo = resInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);


            // Create a new intent. Use the old one for extras and such to reuse
            implicitIntent = new Intent(intent);


            // Set the component to be explicit
            implicitIntent.setComponent(component);

        }
        return implicitIntent;
    }
}
