package com.melletro.muter.mode;

import android.content.Context;

/** The market the app runs in: domestic (mainland China, by the device's region) or overseas. */
public class ModeUtil {
    public static boolean isDomestic(Context context) {
        return "CN".equals(context.getResources().getConfiguration().locale.getCountry());
    }
}
