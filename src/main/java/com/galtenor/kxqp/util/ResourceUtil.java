/*
 * Thin wrappers over Context.getString and LayoutInflater for reading strings and inflating
 * layouts.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** Strings and layouts of the app's resources. */
public class ResourceUtil {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static View inflate(Context context, int layoutId) {
        // With a null root, the view comes back unattached and without parent layout params.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
