/*
 * Registers packages in Robolectric's ShadowPackageManager as the device's own apps. Each entry
 * passed to install becomes a package with a version, an application label and one activity that
 * answers MAIN with the LAUNCHER category.
 */
package com.melletro.muter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

/** Installs launchable apps into Robolectric's package manager, as the device's own apps. */
public class SampleApps {
    /** The sample apps of the start: package, label. */
    public static final String[][] START = {{"com.tencent.mm", "WeChat"}, {"com.example.notes", "Notes"},
            {"com.example.calculator", "Calculator"}, {"com.example.browser", "Browser"}};

    /**
     * Each app array is package, then label; further elements are ignored, and a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void install(Context context, String[]... apps) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            // A non-localized label lets the label load without a string resource.
            info.applicationInfo.nonLocalizedLabel = app[1];
            pm.installPackage(info);
            // For com.example.notes this names com.example.notes.MainActivity.
            ComponentName main = new ComponentName(app[0], app[0] + ".MainActivity");
            pm.addActivityIfNotPresent(main);
            // MAIN/LAUNCHER queries and launch intents match the activity only through this
            // filter.
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, launcher);
        }
    }
}
