package com.melletro.muter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.ui.MainActivity;

import java.io.Serializable;
import java.util.Map;

/** Helpers for the apps of the device and of the engine, and for the screens that show them. */
public class GameUtil {
    private static long lastClickTime;
    /** Whether the add-app screen is showing. */
    public static boolean addPageVisible;

    /** How many apps are added to the engine, in all spaces. */
    public static int getInstalledCount(Context context) {
        return ASM.getInstalledCount(context);
    }

    public static Drawable loadIcon(ApplicationInfo info, PackageManager pm) {
        return info.loadIcon(pm);
    }

    public static String loadLabel(ApplicationInfo info, PackageManager pm) {
        return info.loadLabel(pm).toString();
    }

    /** The device's label of a package, or the package name when it is not installed. */
    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return loadLabel(pm.getApplicationInfo(pkg, 0), pm);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return String.valueOf(pkg);
        }
    }

    public static void setViewVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(View view, boolean visible) {
        setViewVisible(view, visible);
    }

    /** True for a click within ms of the last one that got through. */
    public static boolean isQuickClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < ms) return true;
        lastClickTime = now;
        return false;
    }

    /** Opens the main screen with the params as extras (e.g. "payPreToLogin"). */
    public static void startWithParams(Context context, Map<String, Object> params) {
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, Object> e : params.entrySet()) intent.putExtra(e.getKey(), (Serializable) e.getValue());
        context.startActivity(intent);
    }

    public static void launch(Context context, Map<String, Object> params) {
        startWithParams(context, params);
    }

    public static void setAddPageVisible(boolean visible) {
        addPageVisible = visible;
    }

    public static Intent getVipIntent(Context context) {
        return new Intent().setClassName(context, "com.melletro.muter.abi.sdk10a.PayMoreCountsActivity");
    }
}
