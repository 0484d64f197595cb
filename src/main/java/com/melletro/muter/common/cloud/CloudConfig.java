package com.melletro.muter.common.cloud;

import android.content.Context;

import com.melletro.muter.common.SpM;

/** The cloud phone's settings. */
public class CloudConfig {
    /** The home setting's cloud switch (off by default). */
    public static boolean isEnabled(Context context) {
        return SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_", false);
    }
}
