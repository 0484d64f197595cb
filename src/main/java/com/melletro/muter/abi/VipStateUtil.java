/*
 * Thin wrappers: the no-ad end time is written to "USERINFO" under the key VipUtil.getNoAdOrderId
 * reads, and the checks delegate to PU and VipUtil.
 */
package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;

/** The VIP display's view of the memberships (see {@link VipUtil}). */
public class VipStateUtil {
    /**
     * Stored as given; isNoAdUser later compares it with now through PU.isAfterNow.
     */
    public static void updateNoAdEndTime(Context context, String adEndTime) {
        SpM.putString(context, "USERINFO", "no_ad_end_time", adEndTime);
    }

    public static boolean isVipUser(Context context) {
        return PU.isVip(context);
    }

    public static boolean isNoAdUser(Context context) {
        return VipUtil.isNoAdActive(context);
    }

    public static boolean checkNoAdTrial(Context context) {
        return VipUtil.isNoAdTrial(context);
    }
}
