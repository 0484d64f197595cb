package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.melletro.muter.common.SpM;

/** Facts about this install of the app: which apk runs, its channel, the device's free space, its marks. */
public class DualaidApkInfoUser {
    private static final String FILE = "app_info";

    /**
     * Whether this process is the multi-app helper apk (the one that hosts apps of the other CPU
     * word size) rather than the app; the helper hands its screens over to the app. This apk is the app.
     */
    public static boolean isMultiApp() {
        return false;
    }

    /** Free bytes of the data partition, where the app and its spaces keep their files. */
    public static long getAvailableStorageSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** The sub-channel the app was shipped through: the manifest's meta-data sub_ch_id, 0 without one. */
    public static int getSubChId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("sub_ch_id", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Whether an added app has been launched successfully (the mark launch_app_success of app_info). */
    public static boolean isLaunchAppSuccess(Context context) {
        return SpM.getBoolean(context, FILE, "launch_app_success", false);
    }

    /** Marks when WeChat was added. */
    public static void setAddMmTime(Context context) {
        SpM.putLong(context, FILE, "add_mm_time", System.currentTimeMillis());
    }
}
