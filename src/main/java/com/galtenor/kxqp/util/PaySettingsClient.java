/*
 * Reports a pay action to the server. buildUrl puts the action in the query of
 * CommonData.PAY_ACTION_URL. request copies the action back out into the user's request params,
 * posts them AES-encrypted, and passes only a successful answer to the callback.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.net.Uri;

import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

/** Tells the server of the user's pay actions ("1": a pay finished). */
public class PaySettingsClient {
    public interface Callback {
        void onSuccess(String response);
    }

    public static String buildUrl(Context context, String action) {
        return CommonData.PAY_ACTION_URL + "?action=" + action;
    }

    public static void request(Context context, String url, Callback callback) {
        try {
            JSONObject params = new JSONObject(RequestParamsBuilder.getInstance()
                    .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context));
            // The action comes from the URL's query, so request expects a URL built by buildUrl:
            // action "1" gives "...?action=1" and the param "action":"1".
            params.put("action", Uri.parse(url).getQueryParameter("action"));
            OkNetUtil.getInstance().post(url, AES.encrypt(params.toString()), new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFailed(String msg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
