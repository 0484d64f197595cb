package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.app.platforms.ASM;

/** Whether the engine can open an app itself: it holds the app in the app's space. */
public class EngineSupport {
    private static final EngineSupport INSTANCE = new EngineSupport();

    public static EngineSupport getInstance() {
        return INSTANCE;
    }

    public boolean isSupported(Context context, AppInfo appInfo) {
        return ASM.isInstalled(context, appInfo.getAppPackageName(), appInfo.getUid());
    }
}
