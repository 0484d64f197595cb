package com.melletro.muter.common.loading;

import android.content.Context;

/** Whether a pay is in progress app-wide (shown by the purchase screen's overlay meanwhile). */
public class ProgressHelper {
    private static boolean loading;

    public static void setLoading(Context context, boolean loading) {
        ProgressHelper.loading = loading;
    }
}
