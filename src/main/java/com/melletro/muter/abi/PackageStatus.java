/*
 * Reports whether a package has a running process named either exactly the package or the package
 * followed by ":" and a sub-process name.
 */
package com.melletro.muter.abi;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Whether an app has a running process. */
public class PackageStatus {
    public static boolean isActive(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // When the system gives no process list, the package counts as not running.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(pkg) || process.processName.startsWith(pkg + ":")) return true;
        }
        return false;
    }
}
