package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.R;
import com.melletro.muter.abi.sdk10a.LaunchDialogAnimator;

/** Keeps the grid still while an app is being opened. */
public class LaunchGuard {
    /** True (blocked) while the launch dialog shows; with toast the user is told. */
    public static boolean intercept(Context context, boolean toast) {
        boolean busy = LaunchDialogAnimator.getInstance().isShowing();
        if (busy && toast) ToastUtil.show(context, R.string.launching_app);
        return busy;
    }
}
