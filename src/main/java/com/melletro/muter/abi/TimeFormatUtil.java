package com.melletro.muter.abi;

import java.util.Locale;

/** Times as text. */
public class TimeFormatUtil {
    /** Seconds as HH:mm:ss (hours may pass 24). */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
