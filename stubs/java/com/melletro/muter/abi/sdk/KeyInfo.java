package com.melletro.muter.abi.sdk;

import android.content.Context;

/**
 * STAND-IN for the sign-in SDK's key of an account record (see {@link AccountRecord}, which holds none):
 * the key (data) and IV of what the account keeps under it, with its extra and mode.
 */
public class KeyInfo {
    private String data;
    private String iv;
    private int mode;

    public String getData() {
        return data;
    }

    public String getIv() {
        return iv;
    }

    public String getExtra(Context context) {
        return context.getPackageName();
    }

    public int getMode() {
        return mode;
    }
}
