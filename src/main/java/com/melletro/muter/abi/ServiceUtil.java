package com.melletro.muter.abi;

import android.content.Context;
import android.content.Intent;

import com.android.app.cloud.service.CloudPhoneService;

/** Starts the app's background service (the cloud phone's). */
public class ServiceUtil {
    public static void startService(Context context) {
        context.startService(new Intent(context, CloudPhoneService.class));
    }
}
