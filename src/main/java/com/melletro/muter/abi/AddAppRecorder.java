package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.GameUtil;

import java.io.File;

/** Records the apps that were added: each copy gets its data folder in its space on the device. */
public class AddAppRecorder {
    private static String pendingPkg = "";
    private final Context context;

    private AddAppRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AddAppRecorder getInstance(Context context) {
        return new AddAppRecorder(context);
    }

    /** The package whose add is under way, "" for none. */
    public static String getPendingPkg() {
        return pendingPkg;
    }

    public static void setPendingPkg(String pkg) {
        pendingPkg = pkg == null ? "" : pkg;
    }

    /** The data folder of a copy. */
    public String getPath(int user, String pkg) {
        return new File(context.getFilesDir(), "spaces/" + user + "/" + pkg).getPath();
    }

    public void record(int user, String pkg) {
        new File(getPath(user, pkg)).mkdirs();
    }

    /** The copy's name for reports: its label and space. */
    public static String getLabel(Context context, String pkg, int user) {
        return GameUtil.getAppName(context, pkg) + "-" + (user + 1);
    }
}
