package com.melletro.muter.abi;

import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;
import com.melletro.muter.app.platforms.ASM;

/** Hands the edits of the app list (names and icons) to the engine's copies of the apps. */
public class AppDataSync {
    private final Context context;

    private AppDataSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppDataSync getInstance(Context context) {
        return new AppDataSync(context);
    }

    /** Each app of the independent engine (type 1) gets its copy's name and icon from the list. */
    public void sync() {
        for (AppInfo info : InitialData.getInstance(context).getAppList()) {
            if (info.getAppInstallType() == 1) {
                ASM.makeMirror(context, info.getAppPackageName(), info.getUid(), info.getAppName(), info.getIconPath());
            }
        }
    }
}
