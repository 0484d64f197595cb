package com.melletro.muter;

import android.content.Context;

import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;

/** The spaces (user ids) that the added apps are in. */
public class AppInstallHelper {
    /** The highest space that holds an added app; 0 when none does. */
    public static int getMaxUserId(Context context) {
        int max = 0;
        for (AppInfo info : AppListStore.load(context)) {
            max = Math.max(max, info.getUid());
        }
        return max;
    }
}
