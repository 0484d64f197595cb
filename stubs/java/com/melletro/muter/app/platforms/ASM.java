package com.melletro.muter.app.platforms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the multi-app engine, a host program that installs and runs apps inside this app and
 * is not rebuilt here. It keeps on the device which packages are added to each space (uid), in the
 * store of its package manager's stand-in (wra.PMW: file "pmw", "packages_" + uid), and it opens an app
 * by the device's own launch intent for its package.
 */
public class ASM {
    private static final String TAG = "ASM";
    private boolean fromShortcut;

    public ASM(Context context) {
    }

    private static SharedPreferences spaces(Context context) {
        return context.getSharedPreferences("pmw", Context.MODE_PRIVATE);
    }

    /**
     * Makes an independent copy (a mirror) of an app for a space, under its own name and icon (a
     * drawable name, "" the app's own): the stand-in records them.
     */
    public static void makeMirror(Context context, String pkg, int uid, String name, String icon) {
        context.getSharedPreferences("asm_mirrors", Context.MODE_PRIVATE).edit().putString(pkg + "@" + uid, name + "\n" + icon).commit();
    }

    /** Adds a package to a space; false when it is there already. */
    public static boolean install(Context context, String pkg, int uid) {
        Set<String> set = new HashSet<>(spaces(context).getStringSet("packages_" + uid, new HashSet<>()));
        boolean added = set.add(pkg);
        spaces(context).edit().putStringSet("packages_" + uid, set).commit();
        return added;
    }

    public static void uninstall(Context context, String pkg, int uid) {
        Set<String> set = new HashSet<>(spaces(context).getStringSet("packages_" + uid, new HashSet<>()));
        set.remove(pkg);
        spaces(context).edit().putStringSet("packages_" + uid, set).commit();
    }

    public static boolean isInstalled(Context context, String pkg, int uid) {
        return spaces(context).getStringSet("packages_" + uid, new HashSet<>()).contains(pkg);
    }

    /** How many apps are added in all spaces. */
    public static int getInstalledCount(Context context) {
        int count = 0;
        for (Object pkgs : spaces(context).getAll().values()) count += ((Set<?>) pkgs).size();
        return count;
    }

    /** The app has been opened: its "new" badge goes, in memory and in the stored list. */
    public static void clearNewFlag(Context context, AppInfo appInfo) {
        if (!appInfo.isNew()) return;
        appInfo.setNew(false);
        ArrayList<AppInfo> list = AppListStore.load(context);
        AppInfo stored = AppListStore.find(list, appInfo.getUid(), appInfo.getAppPackageName());
        if (stored != null) {
            stored.setNew(false);
            AppListStore.save(context, list);
        }
    }

    /** Readies the independent engine for the app (here: nothing to load), then goes on. */
    public void startIndependent(Context context, AppInfo appInfo, Runnable next) {
        LogUtil.d(TAG, "startIndependent: " + appInfo);
        next.run();
    }

    public void setFromShortcut(boolean fromShortcut) {
        this.fromShortcut = fromShortcut;
    }

    public boolean startApp(Context context, AppInfo appInfo) {
        LogUtil.d(TAG, "startApp: " + appInfo + ", fromShortcut=" + fromShortcut);
        return launch(context, appInfo, fromShortcut);
    }

    /** Opens the app by the device's launch intent for its package; tells the app when it has. */
    public static boolean launch(Context context, AppInfo appInfo, boolean fromShortcut) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
        if (intent == null) {
            LogUtil.error(TAG, "launch: no launch intent for " + appInfo.getAppPackageName());
            return false;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        context.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("launch_app_success", true).apply();
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.launch_app.success")
                .putExtra("pkg", appInfo.getAppPackageName()).putExtra("uid", appInfo.getUid()));
        return true;
    }
}
