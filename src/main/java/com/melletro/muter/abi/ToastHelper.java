/*
 * Shows toasts through ToastUtil, resolving string resources first; overloads without a duration
 * use the shared defaultDuration.
 */
package com.melletro.muter.abi;

import android.content.Context;
import android.widget.Toast;

/** Toasts with a given duration; {@link #defaultDuration} is the short one. */
public class ToastHelper {
    /**
     * Public and mutable: changing it affects every later call that passes no duration.
     */
    public static int defaultDuration = Toast.LENGTH_SHORT;

    public static void show(Context context, int resId, int duration) {
        ToastUtil.show(context, context.getString(resId), duration);
    }

    public static void show(Context context, int resId) {
        show(context, resId, defaultDuration);
    }

    public static void show(Context context, String text) {
        ToastUtil.show(context, text, defaultDuration);
    }
}
