/*
 * Stores discount offers as JSON under pangolin_intelligent/discount_bean and checks the prices
 * PayHelper derives from them.
 */
package com.galtenor.kxqp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.melletro.muter.abi.OrderItemBean;
import com.melletro.muter.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The discount offer's price: yuan off or a rate, per order group, at least 0.01, only while it runs. */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void offer(String json) {
        SpM.putString(context, "pangolin_intelligent", "discount_bean", json);
    }

    private static OrderItemBean order(String groupId, String price) {
        return new Gson().fromJson("{\"group_id\":\"" + groupId + "\",\"price\":\"" + price + "\"}", OrderItemBean.class);
    }

    @Test
    public void discountPriceFollowsTheOffersTypeGroupAndEnd() {
        long end = System.currentTimeMillis() + 60_000;
        offer("{\"discountType\":1,\"discountValue\":5,\"dynamicDiscount\":{\"1\":5,\"2\":200},\"endTime\":" + end + "}");
        // Type 1 takes yuan off using the group's dynamicDiscount entry: group 1 gets 5 off, so 15
        // becomes 10; group 2 gets 200 off 98, which is clamped to 0.01.
        assertEquals("10", PayHelper.getDiscountPrice(context, order("1", "15")));
        assertEquals("0.01", PayHelper.getDiscountPrice(context, order("2", "98")));
        // Group 3 has no dynamicDiscount entry, so no discount applies and its price stays 30.
        assertFalse(PayHelper.isDiscountAvailable(context, 3));
        assertEquals("30", PayHelper.getDiscountPrice(context, order("3", "30")));

        offer("{\"discountType\":2,\"discountValue\":8,\"endTime\":" + end + "}");
        // Type 2 is a rate in tenths: 8 means 80 percent, so 15 becomes 12.
        assertEquals("12", PayHelper.getDiscountPrice(context, order("3", "15")));

        // This offer ended two minutes ago: hasDiscount is false, the price is unchanged and the
        // countdown reads 0.
        offer("{\"discountType\":1,\"discountValue\":5,\"endTime\":" + (end - 120_000) + "}");
        assertFalse(PayHelper.hasDiscount(context));
        assertEquals("15", PayHelper.getDiscountPrice(context, order("1", "15")));
        assertTrue(DiscountManager.getCountdown() == 0);
    }
}
