package com.android.app.content.avds;

import android.content.Context;

import com.melletro.muter.util.LogUtil;

/** STAND-IN for the ad networks' set-up: every ad slot (1 banner, 17, 31 ...) answers with no fill. */
public class InitFactory {
    public static AvdsFactory initAdFactory(Context context, int slot) {
        LogUtil.d("InitFactory", "initAdFactory: slot " + slot + ": no fill");
        return null;
    }
}
