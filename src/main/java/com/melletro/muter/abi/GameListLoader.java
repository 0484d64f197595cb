package com.melletro.muter.abi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.melletro.muter.AppItem;
import com.melletro.muter.constants.PackageLists;
import com.galtenor.kxqp.util.PackageFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the apps that the add screen offers: the common list (every launchable app of the device,
 * less the excluded packages) and the hot list (the known often-added apps among them).
 * The searches run off the main thread and tell the one listener when done.
 */
public class GameListLoader {
    public interface SearchListener {
        void onHotSearchDone();

        void onCommonSearchDone();
    }

    private static volatile SearchListener searchListener;
    private static volatile List<AppItem> hotGames = Collections.emptyList();
    private static volatile List<AppItem> commonGames = Collections.emptyList();

    public static void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public static Collection<AppItem> getHotGames() {
        return hotGames;
    }

    public static Collection<AppItem> getCommonGames() {
        return commonGames;
    }

    /** The hot apps in the order of {@link PackageLists#DEFAULT_PACKAGES}; with installedOnly, those the device has. */
    public static void searchHotGames(Context context, boolean installedOnly) {
        Map<String, AppItem> launchable = launchableApps(context);
        List<AppItem> hot = new ArrayList<>();
        for (String pkg : PackageLists.DEFAULT_PACKAGES) {
            AppItem app = launchable.get(pkg);
            if (app != null || !installedOnly) hot.add(app != null ? app : new AppItem(pkg, pkg));
        }
        hotGames = Collections.unmodifiableList(hot);
        SearchListener listener = searchListener;
        if (listener != null) listener.onHotSearchDone();
    }

    public static void searchCommonGames(Context context) {
        Map<String, AppItem> launchable = launchableApps(context);
        launchable.keySet().removeAll(Arrays.asList(PackageFilter.getInstance().getExcludedPackages(context)));
        setCommonGames(new ArrayList<>(launchable.values()));
    }

    static void setCommonGames(List<AppItem> apps) {
        commonGames = Collections.unmodifiableList(apps);
        SearchListener listener = searchListener;
        if (listener != null) listener.onCommonSearchDone();
    }

    /** Whether the app is already on the grid in the first space (the engine may hold a copy taken off it). */
    public static boolean isGameAdded(Context context, String pkg) {
        return AppListStore.find(AppListStore.load(context), 0, pkg) != null;
    }

    private static Map<String, AppItem> launchableApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Map<String, AppItem> apps = new LinkedHashMap<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!apps.containsKey(pkg)) apps.put(pkg, new AppItem(pkg, String.valueOf(info.loadLabel(pm))));
        }
        return apps;
    }
}
