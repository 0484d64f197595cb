package com.melletro.muter.util;

import android.content.Context;

import com.melletro.muter.ppp.ali.PU;

/** The VIP member state that the screens read: refresh makes them read it again from what the server last answered. */
public class VMFU {
    private final Context context;

    private VMFU(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VMFU getInstance(Context context) {
        return new VMFU(context);
    }

    public void refresh() {
        PU.checkAppState(context);
    }
}
