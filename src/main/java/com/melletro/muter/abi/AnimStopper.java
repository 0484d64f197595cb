package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.abi.sdk10a.LaunchDialogAnimator;

/** Stops the main screen's animations: 1 the launch dialog, 2 the install animation. */
public class AnimStopper {
    public static void stop(Context context, int which) {
        if (which == 1) LaunchDialogAnimator.getInstance().dismissDialog();
        else if (which == 2) IconAnimation.getInstance().setPlaying(false);
    }

    /** Also drops the recommended apps that were being added. */
    public static void stopAll(Context context) {
        RecommManager.pendingList.clear();
    }
}
