package com.melletro.muter.abi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melletro.muter.common.SpM;

import java.io.File;

/** Whether the app may read the device's app list, and the saved copy (cache) of that list. */
public class AppListHelper {
    /** Launchable packages that are never offered for adding: the device's own tools and stores. */
    public static final String[] EXCLUDED_PACKAGES = {"com.android.settings", "com.android.vending", "com.android.documentsui",
            "com.google.android.gms", "com.android.stk"};
    /** The runtime permission some devices ask before an app may read their app list. */
    static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";
    private static final String CACHE_TASK = "applist_cache_task";

    /**
     * True when the device has no app-list permission or has granted it. With request set and an
     * activity given, a missing grant is asked for.
     */
    public static boolean canReadAppList(Context context, boolean request, Activity activity) {
        try {
            context.getPackageManager().getPermissionInfo(GET_INSTALLED_APPS, 0);
        } catch (PackageManager.NameNotFoundException noSuchPermission) {
            return true;
        }
        boolean granted = context.checkSelfPermission(GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
        if (!granted && request && activity != null) {
            activity.requestPermissions(new String[]{GET_INSTALLED_APPS}, 0);
        }
        return granted;
    }

    public static boolean hasAppListCache(Context context) {
        return new File(AppListCacheLoader.getCacheDir(context) + getPrefixedName(context, "_applist")).isDirectory();
    }

    /** The id of the task that is writing the cache, empty when none runs. */
    public static String getCacheTaskId(Context context) {
        return SpM.getString(context, "app_info", CACHE_TASK, "");
    }

    static void setCacheTaskId(Context context, String id) {
        SpM.putString(context, "app_info", CACHE_TASK, id);
    }

    public static void clearCacheTaskId(Context context) {
        setCacheTaskId(context, "");
    }

    /** A file name of this app: the package name before the given name. */
    public static String getPrefixedName(Context context, String name) {
        return context.getPackageName() + name;
    }
}
