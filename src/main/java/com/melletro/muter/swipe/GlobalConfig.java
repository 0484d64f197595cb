package com.melletro.muter.swipe;

import android.content.Context;

import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.melletro.muter.common.SpM;

/** The app's switches: the server's global config (kept on the device) and the user's home settings. */
public class GlobalConfig {
    private static final String FILE = "global_config";

    /** Fetches the server's config and keeps it; the stored one stays when the server can't be reached. */
    public static void refresh(Context context) {
        Context app = context.getApplicationContext();
        OkNetUtil.getInstance().post(CommonData.GLOBAL_CONFIG_URL, "", new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                SpM.putString(app, FILE, "json", response);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    public static GlobalConfigBean getConfig(Context context) {
        GlobalConfigBean bean = new Gson().fromJson(SpM.getString(context, FILE, "json", "{}"), GlobalConfigBean.class);
        return bean == null || bean.getData() == null ? new GlobalConfigBean() : bean;
    }

    /** Whether an app's first open offers the independent engine (a mirror) beside the normal one. */
    public static boolean isMirrorEnabled(Context context) {
        return getConfig(context).getData().getMirror() == 1;
    }

    public static boolean isAppListCheckEnabled(Context context) {
        return getConfig(context).getData().getAppListCheck() == 1;
    }

    /** The home setting's cloud switch is on and new apps go to the cloud phone (type 1). */
    public static boolean isCloudMode(Context context) {
        return SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_", false)
                && SpM.getInt(context, "app_info", "first_launch_app_type", 0) == 1;
    }
}
