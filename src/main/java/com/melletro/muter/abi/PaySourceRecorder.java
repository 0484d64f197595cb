package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.common.SpM;

/** Keeps which screen opened the pay page last (5: the add screen's member dialog). */
public class PaySourceRecorder {
    public static void record(Context context, int source) {
        SpM.putInt(context, "app_info", "pay_source", source);
    }
}
