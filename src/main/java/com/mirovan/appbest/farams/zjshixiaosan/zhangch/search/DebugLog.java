/*
 * Thin wrappers over android.util.Log, one per level, some also taking an exception; each call
 * logs only when enabled is true.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.search;

import android.util.Log;

public class DebugLog {
	/**
	 * With this false every wrapper returns without logging; setting it to true turns on all
	 * levels at once.
	 */
	public static final boolean enabled = false;
    public static void error(String tag, String msg) {
        if (enabled) {
        	Log.e(tag, msg);
        }
    }

    public static void error(String tag,
        String msg, Exception e) {
        if (enabled) {
        	Log.e(tag, msg, e);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
        	Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
        	Log.d(tag, msg);
        }
    }

    public static void debug(String tag,
        String msg, Exception e) {
        if (enabled) {
        	Log.d(tag, msg, e);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
        	Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
        	Log.w(tag, msg);
        }
    }

    public static void warn(String tag,
        String msg, Exception e) {
        if (enabled) {
			Log.w(tag, msg, e);
        }
    }
}
