package com.melletro.muter.free;

import android.content.Context;

import com.melletro.muter.abi.VipUtil;
import com.melletro.muter.common.SpM;

/** What this device may still be offered for free, by what the server granted it so far. */
public class FSU {
    private final Context context;

    private FSU(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FSU getInstance(Context context) {
        return new FSU(context);
    }

    /** No trial granted yet (the server grants one per device). */
    public boolean canFreeTrial() {
        return SpM.getInt(context, "alipay", "free_time", 0) == 0;
    }

    public int getRemainingCount() {
        return canFreeTrial() ? 1 : 0;
    }

    /** No no-ad free day had yet. */
    public boolean canNoAdDayFree() {
        return !VipUtil.isNoAdTrial(context) && SpM.getLong(context, "alipay", "no_ad_day_endTime", 0L) == 0L;
    }
}
