/*
 * Checks PU's membership queries against prefs the test writes itself. The vip helper stores a
 * level through UserPrefs and a close time in seconds in USERINFO, and trial end times go to the
 * alipay store. Each assertion then reads PU's answer back under Robolectric's application
 * context.
 */
package com.melletro.muter.ppp.ali;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.VipUtil;
import com.melletro.muter.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VIP, trial and paid state count only as the server's answers stored them, and only until they run out. */
@RunWith(RobolectricTestRunner.class)
public class PUTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Seconds since the epoch, the unit both vip_close_time and trial_endTime are written in here;
     * 60 s either side keeps each case clear of the boundary.
     */
    private final int now = (int) (System.currentTimeMillis() / 1000);

    private void vip(int level, int closeTime) {
        UserPrefs.getInstance().setVipLevel(context, level);
        SpM.putInt(context, "USERINFO", "vip_close_time", closeTime);
    }

    @Test
    public void vipIsALevelTwoOrThreeThatHasNotRunOut() {
        assertFalse(PU.isVip(context));
        vip(2, now + 60);
        assertTrue(PU.isVip(context));
        vip(3, now - 60);
        assertFalse(PU.isVip(context));
        vip(4, now + 60);
        assertFalse(PU.isVip(context));
        vip(5, now + 60);
        assertFalse(PU.isVip(context));
        // With false getVipLevel gives the stored 5 back, with true it gives 0: the level is
        // stored but not accepted.
        assertTrue(VipUtil.getVipLevel(context, false) == 5 && VipUtil.getVipLevel(context, true) == 0);
    }

    @Test
    public void paidNeedsTheServersVipOrTrialBesideThePayState() {
        UserPrefs.getInstance().setPayState(context, true);
        assertFalse(PU.isPaid(context));
        SpM.putLong(context, "alipay", "trial_endTime", now + 60L);
        assertTrue(PU.isFreeTrialActive(context) && PU.isPaid(context));
        SpM.putLong(context, "alipay", "trial_endTime", now - 60L);
        // Once the trial has ended none of the three hold, and activateFreeTrial with true returns
        // false as well.
        assertFalse(PU.isFreeTrialActive(context) || PU.isPaid(context) || PU.activateFreeTrial(context, true));
        vip(2, now + 60);
        assertTrue(PU.isPaid(context));
        // VIP makes the user paid without making them subscribed.
        assertFalse(PU.isSubscribed(context));
    }
}
