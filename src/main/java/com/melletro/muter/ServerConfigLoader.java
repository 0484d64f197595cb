/*
 * Runs after an app is added. It posts the app's package name, as AES-encrypted JSON {"pkg": ...},
 * to CommonData.START_APP_CONFIG_URL. The answer goes through PU.decrypt and is stored in the SpM
 * file start_app_config, keyed by the package name. A failed request is only logged and leaves any
 * earlier stored value in place.
 */
package com.melletro.muter;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

/** Fetches the server's start-up config of an added app and keeps it (SpM "start_app_config", by package). */
public class ServerConfigLoader {
    public static final String FILE = "start_app_config";

    public static void onGameAdded(Context context, String pkg) {
        String body;
        try {
            body = AES.encrypt(new JSONObject().put("pkg", pkg).toString());
        } catch (org.json.JSONException e) {
            // If the JSON body can't be built, nothing is sent.
            return;
        }
        OkNetUtil.getInstance().post(CommonData.START_APP_CONFIG_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                SpM.putString(context, FILE, pkg, PU.decrypt(response, CommonData.AESKey, "utf-8"));
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.error("ServerConfigLoader", "start-app config of " + pkg + ": " + msg);
            }
        });
    }
}
