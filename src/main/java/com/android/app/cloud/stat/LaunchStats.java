package com.android.app.cloud.stat;

import android.app.ActivityThread;
import android.content.Context;

import com.melletro.muter.common.SpM;

/** How often the apps of each space were opened, kept on the device. */
public class LaunchStats {
    private static final LaunchStats INSTANCE = new LaunchStats();

    public static LaunchStats getInstance() {
        return INSTANCE;
    }

    public void addLaunch(Context context, int uid) {
        SpM.putInt(context, "launch_stats", "uid_" + uid, getLaunchCount(uid) + 1);
    }

    public int getLaunchCount(int uid) {
        return SpM.getInt(ActivityThread.currentApplication(), "launch_stats", "uid_" + uid, 0);
    }
}
