package com.melletro.muter.abi;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.util.CommonData;

/** The customer-service page of the app's server, for the signed-in user. */
public class CustomerServiceUtil {
    private static String serviceUrl;

    /** Makes the page's address again (the user may have changed). */
    public static void reload(Context context) {
        serviceUrl = CommonData.CUSTOMER_SERVICE_URL + "?uid=" + UserPrefs.getInstance().getUserId(context);
    }

    public static void openService(Context context) {
        if (serviceUrl == null) reload(context);
        context.startActivity(new Intent(context, WebActivity.class).putExtra("click_url", serviceUrl));
    }
}
