/*
 * Records each launch twice: once in LaunchStats under the app's space (uid), and once as a
 * "da_launch_record" BI event with the package, the uid and whether a shortcut started it.
 */
package com.melletro.muter.abi;

import android.content.Context;

import com.android.app.cloud.stat.LaunchStats;
import com.example.bytedancebi.BiReport;

/** Counts the launches of each space and reports them. */
public class LaunchRecorder {
    public static void record(Context context, AppInfo appInfo, boolean fromShortcut) {
        LaunchStats.getInstance().addLaunch(context, appInfo.getUid());
        BiReport.create().putKey("da_pkg", appInfo.getAppPackageName()).putKey("da_uid", appInfo.getUid())
                .putKey("da_from_shortcut", fromShortcut).apply("da_launch_record");
    }
}
