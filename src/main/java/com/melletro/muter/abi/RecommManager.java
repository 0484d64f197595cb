package com.melletro.muter.abi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melletro.muter.GameUtil;
import com.melletro.muter.RecommendApp;
import com.melletro.muter.common.SpM;
import com.melletro.muter.constants.PackageLists;

import java.util.ArrayList;
import java.util.List;

/** The apps the main grid recommends: the usual ones the device has and the first space lacks. */
public class RecommManager {
    /** Recommended packages being added right now. */
    public static final List<String> pendingList = new ArrayList<>();

    public static boolean isRecommEnabled(Context context) {
        return SpM.getBoolean(context, "sundry_config", "recommend_enabled", true);
    }

    /** Mode 0: every usual app the device has and the first space lacks; mode 1: only the first of them. */
    public static List<RecommendApp> loadRecommList(Context context, int mode) {
        List<RecommendApp> list = new ArrayList<>();
        List<AppInfo> added = AppListStore.load(context);
        PackageManager pm = context.getPackageManager();
        for (String pkg : PackageLists.DEFAULT_PACKAGES) {
            if (AppListStore.find(added, 0, pkg) != null || pm.getLaunchIntentForPackage(pkg) == null) continue;
            list.add(new RecommendApp(pkg, GameUtil.getAppName(context, pkg)));
            if (mode == 1) break;
        }
        return list;
    }
}
