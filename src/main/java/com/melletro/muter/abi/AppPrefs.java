/*
 * Wraps one private SharedPreferences file in a single instance that is made on first use. Writes
 * use apply, so they return before the disk write ends.
 */
package com.melletro.muter.abi;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings (update state and the like), in the SharedPreferences file "app_prefs". */
public class AppPrefs {
    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two first callers cannot make two instances. Only the application context
     * is kept, so the activity passed in is not held.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
