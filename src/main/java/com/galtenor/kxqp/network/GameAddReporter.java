/*
 * Sends the server one report per added app: the added package and this app's own package go into
 * a JSON body, which is AES-encrypted and posted through OkNetUtil. The answer is only logged, and
 * the caller never learns whether the report arrived.
 */
package com.galtenor.kxqp.network;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the server which app the user added (the server counts adds per app). */
public class GameAddReporter {
    /**
     * One shared instance with no state of its own.
     */
    public static final GameAddReporter INSTANCE = new GameAddReporter();

    public void report(Context context, String pkg) {
        String body;
        try {
            // If building the JSON fails, the method returns and nothing is sent.
            body = AES.encrypt(new JSONObject().put("pkg", pkg).put("app", context.getPackageName()).toString());
        } catch (JSONException e) {
            return;
        }
        // The post is fire-and-forget: success and failure both end in a log line only.
        OkNetUtil.getInstance().post(CommonData.GAME_ADD_REPORT_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d("GameAddReporter", "reported " + pkg);
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.error("GameAddReporter", "report of " + pkg + ": " + msg);
            }
        });
    }
}
