package com.melletro.muter.abi;

import android.content.Context;

/** The main grid's view of the memberships (see {@link VipUtil}). */
public class VipStatus {
    public static boolean isVip(Context context, boolean withTrial) {
        return VipUtil.isVipActive(context, withTrial);
    }

    /** No-ad members open copies through the pay flow, which settles what VIP costs them more. */
    public static boolean isPayFlowEnabled(Context context, boolean withTrial) {
        return VipUtil.isMonthlyMember(context, withTrial);
    }
}
