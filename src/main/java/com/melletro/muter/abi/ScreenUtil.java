package com.melletro.muter.abi;

import android.content.Context;

/** Screen measures: density-independent pixels to pixels. */
public class ScreenUtil {
    public static int dp2px(Context context, float dp) {
        return DpUtil.dp2px(context, dp);
    }
}
