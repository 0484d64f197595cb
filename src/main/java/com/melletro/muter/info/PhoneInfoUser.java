package com.melletro.muter.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** What the app knows of the phone: the network, and the ids that its server requests carry. */
public class PhoneInfoUser {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** The device's own id, or null where the system gives none. */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The id the server knows this install by: the device's id, else one made once and kept. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        if (!TextUtils.isEmpty(id)) return id;
        android.content.SharedPreferences prefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    public static boolean isPhoneInfoReady(Context context) {
        return !TextUtils.isEmpty(getDeviceId(context));
    }

    /** A pay needs an account where the device gives no id of its own to record a pay before login. */
    public static boolean needsLoginPay(Context context) {
        return TextUtils.isEmpty(getAndroidId(context));
    }
}
