package com.melletro.muter.statistic;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** The app's usage statistics (analytics events) and the state of the app-data upload. */
public class StatisticUtil {
    /** Whether an app-data upload (compressing, then sending) is running. */
    public static boolean isUploading = false;

    /** A tap on a recommended app of the main grid, at position pos. */
    public static void reportClick(Context context, String pkg, int pos) {
        BiReport.builder().putKey("da_pkg", pkg).putKey("da_position", pos).apply("da_recommend_click");
    }

    /** An app added from the add-app screen; source tells where from (3 the list, 6 the search). */
    public static void reportAddGame(String pkg, Context context, int source) {
        BiReport.builder().putKey("da_pkg", pkg).putKey("da_add_source", source).apply("da_add_app");
    }
}
