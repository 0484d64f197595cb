package com.melletro.muter.abi;

import android.app.Activity;
import android.content.Intent;

/** Opens the add-app page (FindActivity, the host of the add-app screen). */
public class PageHelper {
    public static void open(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.melletro.muter.platforms.FindActivity"));
    }
}
