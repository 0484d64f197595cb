package com.galtenor.kxqp.ui;

import android.content.Context;

import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;

import java.util.ArrayList;

/** The added apps as stored on the device (see AppListStore). */
public class InitialData {
    private final Context context;

    private InitialData(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A view of the stored list (it holds no copy, so it is always current). */
    public static InitialData getInstance(Context context) {
        return new InitialData(context);
    }

    public ArrayList<AppInfo> getAppList() {
        return AppListStore.load(context);
    }

    /** The stored app of a package in a space; gameId -1 matches any. */
    public AppInfo getAppInfo(int gameId, int uid, String pkg) {
        for (AppInfo info : getAppList()) {
            if (info.getUid() == uid && info.getAppPackageName().equals(pkg)
                    && (gameId == -1 || String.valueOf(gameId).equals(info.getGameId()))) {
                return info;
            }
        }
        return null;
    }
}
