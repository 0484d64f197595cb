package com.melletro.muter.abi;

import android.content.Context;

import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;

/** Reads the VIP and no-ad memberships that the server's answers stored; times are in seconds. */
public class VipUtil {
    private static Integer vipType;

    public static int getVipType(Context context) {
        if (vipType == null) vipType = UserPrefs.getInstance().getVipType(context);
        return vipType;
    }

    public static void clearCache() {
        vipType = null;
    }

    /** The stored level; with checkExpiry, 0 once the VIP has run out. */
    public static int getVipLevel(Context context, boolean checkExpiry) {
        return checkExpiry && !PU.isVip(context) ? 0 : getVipType(context);
    }

    public static void saveExpireTime(Context context, String endTime) {
        SpM.putString(context, "USERINFO", "vip_expire_time", endTime);
    }

    /** The end time (seconds) of the VIP order, as the server last answered it. */
    public static String getVipOrderId(Context context) {
        return SpM.getString(context, "USERINFO", "vip_expire_time", "");
    }

    /** The end time (seconds) of the no-ad order, as the server last answered it. */
    public static String getNoAdOrderId(Context context) {
        return SpM.getString(context, "USERINFO", "no_ad_end_time", "");
    }

    public static boolean isVipActive(Context context, boolean withTrial) {
        return PU.isVip(context) || withTrial && PU.isFreeTrialActive(context);
    }

    public static boolean isVipMember(Context context, boolean withTrial) {
        return isVipActive(context, withTrial);
    }

    public static boolean isNoAdActive(Context context) {
        return PU.isAfterNow(getNoAdOrderId(context));
    }

    public static boolean isNoAdTrial(Context context) {
        return SpM.getLong(context, "alipay", "no_ad_day_endTime", 0L) > System.currentTimeMillis() / 1000;
    }

    public static boolean isNoAdMember(Context context, boolean withTrial) {
        return isNoAdActive(context) || withTrial && isNoAdTrial(context);
    }

    /** A monthly (no-ad) member: buying VIP goes through the pay flow that settles the difference. */
    public static boolean isMonthlyMember(Context context, boolean withTrial) {
        return isNoAdMember(context, withTrial) && !PU.isVip(context);
    }

    public static boolean isAdFreeCycle(Context context) {
        return SpM.getInt(context, "USERINFO", "has_cycle_payment", 0) == 1;
    }

    public static boolean isFreeUser(Context context) {
        return isNoAdTrial(context);
    }
}
