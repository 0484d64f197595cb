package com.melletro.muter.abi.sdk;

import android.content.Context;
import android.os.Build;

/** Whether the engine's SDK mode, which runs 64-bit apps, works on this device (it has a 64-bit ABI). */
public class SdkEnvironment {
    public static boolean isSupported(Context context) {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
