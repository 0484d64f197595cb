package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.app.platforms.ASM;

/** Before an app opens, the engine gets it in its space if it lacks it. */
public class PreLaunchChecker {
    public static void check(Context context, AppInfo appInfo, Runnable launch) {
        if (!ASM.isInstalled(context, appInfo.getAppPackageName(), appInfo.getUid())) {
            ASM.install(context, appInfo.getAppPackageName(), appInfo.getUid());
        }
        launch.run();
    }
}
