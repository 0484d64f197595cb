package com.melletro.muter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.icu.text.Transliterator;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.ui.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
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

    private static final GameUtil INSTANCE = new GameUtil();
    private static Transliterator toLatin;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    /** Where an app keeps its data on the shared storage. */
    public String getSavePath(String pkg) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg).getPath();
    }

    /** Gives each app its index letter: the Latin initial of its label (Chinese by pinyin), "#" for any other. */
    public static synchronized void prepareList(Context context, List<AppItem> apps) {
        if (toLatin == null) toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        for (AppItem app : apps) {
            String latin = app.name == null || app.name.isEmpty() ? "" : toLatin.transliterate(app.name.substring(0, 1));
            char first = latin.isEmpty() ? '#' : latin.toUpperCase(Locale.ROOT).charAt(0);
            app.letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
        }
    }
}
