package com.melletro.muter.util;

import android.util.Log;

/** The app's log: debug lines only while {@link #logEnabled}; errors always. */
public class LogUtil {
    public static boolean logEnabled = true;

    public static void d(String tag, String msg) {
        if (logEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
