package com.melletro.muter.abi;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.info.PhoneInfoUser;

import org.json.JSONException;
import org.json.JSONObject;

/** The parameters every request to the app's server carries: who the user is, on which device. */
public class RequestParamsBuilder {
    private static final RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

    public static RequestParamsBuilder getInstance() {
        return INSTANCE;
    }

    /** The parameters as JSON text, or "" when the phone's ids can't be read. */
    public String buildParams(SharedPreferences userPrefs, Context context) {
        if (!PhoneInfoUser.isPhoneInfoReady(context)) return "";
        try {
            return new JSONObject()
                    .put("uid", userPrefs.getBoolean(CommonData.USER_STATUS, false) ? userPrefs.getString(CommonData.USER_ID, "") : "")
                    .put("device", PhoneInfoUser.getDeviceId(context))
                    .put("pkg", context.getPackageName())
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public String build(SharedPreferences userPrefs, Context context) {
        return buildParams(userPrefs, context);
    }
}
