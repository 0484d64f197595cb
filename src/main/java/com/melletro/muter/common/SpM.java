/*
 * Wraps SharedPreferences with static getters and putters that take the file name on each call, so
 * every key lives in the file the caller names and no handle is kept. Writes use apply, which
 * updates the values in memory at once and stores them on disk in the background.
 */
package com.melletro.muter.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept on the device: one SharedPreferences file per name. */
public class SpM {
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    /** The stored value of the default's type, or the default. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String file, String key, T def) {
        // getAll gives the stored object as it is, so its type can be checked without a typed
        // getter throwing on a mismatch.
        Object value = prefs(context, file).getAll().get(key);
        // The class must match exactly: a stored Integer 5 read with the default 0L gives 0L, and
        // a null default always gives null, even when a value is stored.
        return value != null && def != null && value.getClass() == def.getClass() ? (T) value : def;
    }

    /** Stores a Boolean, Integer or Long under its own type. */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        // Any other type, String or Float included, reaches apply with nothing put, so the stored
        // value stays as it was.
        editor.apply();
    }
}
