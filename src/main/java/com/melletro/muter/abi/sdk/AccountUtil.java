package com.melletro.muter.abi.sdk;

import android.content.Context;

import com.melletro.muter.abi.UserPrefs;

/** The signed-in user's id, empty when nobody is signed in. */
public class AccountUtil {
    public static String getUid(Context context) {
        return UserPrefs.getInstance().getUserId(context);
    }
}
