package com.melletro.muter.abi;

import android.app.Activity;
import android.os.SystemClock;

import com.example.bytedancebi.BiReport;

/** How long pages stay shown: a page's entry, and its exit with the time spent, go to analytics. */
public class StatsManager {
    private static final android.util.SparseLongArray ENTERED = new android.util.SparseLongArray();

    public static void onEnter(int page) {
        ENTERED.put(page, SystemClock.elapsedRealtime());
    }

    public static void onExit(Activity activity, int page) {
        long entered = ENTERED.get(page, SystemClock.elapsedRealtime());
        BiReport.builder().putKey("da_activity", activity.getClass().getSimpleName()).putKey("da_page", page)
                .putKey("da_duration", SystemClock.elapsedRealtime() - entered).apply("da_page_stay");
    }
}
