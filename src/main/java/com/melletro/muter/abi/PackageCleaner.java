package com.melletro.muter.abi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Finds the added apps whose package the device no longer has (their copies can't run), and takes them
 * off the main grid's list once the scan is done.
 */
public class PackageCleaner {
    private final Context context;
    private final Set<String> deadApps = new HashSet<>();

    private PackageCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PackageCleaner getInstance(Context context) {
        return new PackageCleaner(context);
    }

    /** Whether the device still has the package; one it lacks is kept for {@link #commit()}. */
    public boolean isPackageAlive(String pkg, int userId) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            deadApps.add(userId + ":" + pkg);
            return false;
        }
    }

    /** Takes the dead apps off the stored grid list and tells the main screen to reload it. */
    public void commit() {
        if (deadApps.isEmpty()) {
            return;
        }
        ArrayList<AppInfo> list = AppListStore.load(context);
        for (Iterator<AppInfo> it = list.iterator(); it.hasNext(); ) {
            AppInfo info = it.next();
            if (deadApps.contains(info.getUid() + ":" + info.getAppPackageName())) {
                it.remove();
            }
        }
        AppListStore.save(context, list);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
    }
}
