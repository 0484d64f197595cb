/*
 * Reports this app's installed version code and the CommonData URL where updates are announced;
 * each getInstance call makes a new object bound to the application context.
 */
package com.melletro.muter.abi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.util.CommonData;

/** The app's installed version, and where the back-end announces the newest one. */
public class VersionManager {
    private final Context context;

    private VersionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VersionManager getInstance(Context context) {
        return new VersionManager(context);
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 0, isNewVersion is true for any positive server version.
            return 0;
        }
    }

    /**
     * Strictly greater: equal codes, say 5 and 5, mean no update.
     */
    public boolean isNewVersion(int localVersion, int serverVersion) {
        return serverVersion > localVersion;
    }

    public String getUpdateUrl() {
        return CommonData.UPDATE_URL;
    }
}
