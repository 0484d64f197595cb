/*
 * Reads and writes the user's id, login flag, pay state, VIP level and a few counters in the
 * private "USERINFO" preferences, fetching them anew on each call. Writes use apply, so they reach
 * disk later while reads in the same process see them at once. The level writers also reset
 * VipUtil's cached level so its next read reloads from here; the generic getters take any
 * preferences object and fall back to false, an empty string or 0 for missing keys.
 */
package com.melletro.muter.abi;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.ppp.ali.PU;

/**
 * The signed-in user and the VIP state the server answered, kept in the "USERINFO" preferences.
 * The level and the pay state are written only from the server's answers (and after a paid billing answer).
 */
public class UserPrefs {
    private static final UserPrefs INSTANCE = new UserPrefs();

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean(CommonData.USER_STATUS, false);
    }

    /**
     * An empty string, not null, when no id is stored.
     */
    public String getUserId(Context context) {
        return prefs(context).getString(CommonData.USER_ID, "");
    }

    public void setPayState(Context context, boolean paid) {
        prefs(context).edit().putBoolean("pay_state", paid).apply();
    }

    public boolean getPayState(Context context) {
        return prefs(context).getBoolean("pay_state", false);
    }

    /** The VIP level of the server's answer ("USER_V001": 2, 3 VIP, 4 expired, 5 no-ad only). */
    public void setVipLevel(Context context, int level) {
        // The cache must be cleared after the write, or VipUtil.getVipType keeps returning the
        // earlier level.
        prefs(context).edit().putInt("USER_V001", level).apply();
        VipUtil.clearCache();
    }

    /**
     * 0 when no answer has been stored yet.
     */
    public int getVipType(Context context) {
        return prefs(context).getInt("USER_V001", 0);
    }

    public boolean isVip(Context context) {
        return PU.isVip(context);
    }

    public boolean hasShownGift(Context context) {
        return prefs(context).getBoolean("has_shown_gift", false);
    }

    public int getPrivCount(Context context) {
        return prefs(context).getInt("priv_count", 0);
    }

    /**
     * Each get* method below simply calls its getPref* twin.
     */
    public boolean getPrefBoolean(SharedPreferences preferences, String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(SharedPreferences preferences, String key) {
        return getPrefBoolean(preferences, key);
    }

    public String getPrefString(SharedPreferences preferences, String key) {
        return preferences.getString(key, "");
    }

    public String getString(SharedPreferences preferences, String key) {
        return getPrefString(preferences, key);
    }

    public int getPrefInt(SharedPreferences preferences, String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(SharedPreferences preferences, String key) {
        return getPrefInt(preferences, key);
    }

    /**
     * Clears VipUtil's cache for any key written, not only the VIP level.
     */
    public void setPrefInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
        VipUtil.clearCache();
    }
}
