package com.galtenor.kxqp.pay;

import android.content.Context;

import com.android.ai.model.PangolinDiscountBean;
import com.galtenor.kxqp.util.OkNetUtil;

/** The discount offer as the screens ask for it (see {@link PayHelper}), and how long it still runs. */
public class DiscountManager {
    public static class Expiry {
        private long endTime;

        void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /** Milliseconds until the offer ends, 0 once it has. */
        public long getRemaining() {
            return Math.max(0, endTime - System.currentTimeMillis());
        }
    }

    public static final Expiry expiry = new Expiry();

    public static PangolinDiscountBean getPangolinBean(Context context) {
        return PayHelper.getDiscountBean(context);
    }

    public static PangolinDiscountBean getDiscountBean(Context context) {
        return getPangolinBean(context);
    }

    public static PangolinDiscountBean getDiscount(Context context) {
        return getPangolinBean(context);
    }

    public static PangolinDiscountBean getSubGroup(Context context) {
        return getPangolinBean(context);
    }

    public static long getCountdown() {
        return expiry.getRemaining();
    }

    /** The pay-button guide shows where the offer takes something off the order's group. */
    public static boolean canShowGuide(Context context, String groupId) {
        return PayHelper.isDiscountAvailable(context, Integer.parseInt(groupId));
    }

    /** Asks the server for its offer from a scene; done runs once it answered (or failed). */
    public static void request(Context context, int scene, Runnable done) {
        PayHelper.recordScene(context, scene);
        PayHelper.queryDiscount(context, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                done.run();
            }

            @Override
            public void onFailed(String msg) {
                done.run();
            }
        });
    }
}
