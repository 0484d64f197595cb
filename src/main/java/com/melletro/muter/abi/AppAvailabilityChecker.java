/*
 * Decides whether an added app can still be opened, judged by whether the device gives a launch
 * intent for its package. If it can't, check shows a keep/remove dialog and returns false at once.
 * The answer then arrives through the callback: false after keep, or true after remove. Remove
 * first deletes that space's entry for the package from the stored list, saves the list and
 * uninstalls the copy through ASM.
 */
package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.R;
import com.melletro.muter.app.platforms.ASM;

import java.util.List;

/** Whether the device still has an added app; if not, the user may remove it from the grid. */
public class AppAvailabilityChecker {
    private static final AppAvailabilityChecker INSTANCE = new AppAvailabilityChecker();

    public interface Callback {
        void onResult(boolean removed);
    }

    public static AppAvailabilityChecker getInstance() {
        return INSTANCE;
    }

    /** True when the app can open; else asks to remove it and tells the callback. */
    public boolean check(Context context, AppInfo appInfo, Callback callback) {
        // A null launch intent covers both an uninstalled package and one with no launcher
        // activity.
        if (context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName()) != null) return true;
        ConfirmDialog.create(context, context.getString(R.string.app_missing, appInfo.getAppName()), false,
                context.getString(R.string.dialog_keep), context.getString(R.string.dialog_remove), new ConfirmDialog.ClickListener() {
                    @Override
                    public void onClickLeft(android.app.Dialog dialog) {
                        dialog.dismiss();
                        callback.onResult(false);
                    }

                    @Override
                    public void onClickRight(android.app.Dialog dialog) {
                        dialog.dismiss();
                        List<AppInfo> list = AppListStore.load(context);
                        // find matches the entry by both space and package, so copies of the same
                        // app in other spaces stay in the list.
                        list.remove(AppListStore.find(list, appInfo.getUid(), appInfo.getAppPackageName()));
                        AppListStore.save(context, list);
                        ASM.uninstall(context, appInfo.getAppPackageName(), appInfo.getUid());
                        callback.onResult(true);
                    }
                }).show();
        return false;
    }
}
