/*
 * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
 */
package com.melletro.muter.abi;

import android.content.Context;

/** Density-independent pixels to pixels. */
public class DpUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
