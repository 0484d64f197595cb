/*
 * Keeps the server's discount offer as raw JSON in the "pangolin_intelligent" preferences and
 * works out what the offer takes off an order. queryDiscount fetches and stores the offer and its
 * group, and every reader re-parses the stored JSON through getDiscountBean. Each parse also
 * pushes the offer's end time into DiscountManager.expiry, so that countdown is only as fresh as
 * the last read.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.ai.model.PangolinDiscountBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.melletro.muter.abi.OrderItemBean;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

import java.text.DecimalFormat;

/** The discount offer the server made (kept in "pangolin_intelligent") and what it takes off an order. */
public class PayHelper {
    private static final String FILE = "pangolin_intelligent";

    /** When the goods were last fetched; they are fetched again after ten minutes. */
    public static class PriceCache {
        /**
         * Starts at 0, so isExpired is true until touch is first called.
         */
        private long time;

        public void touch() {
            time = System.currentTimeMillis();
        }

        public boolean isExpired() {
            // Math.abs also treats a clock moved back by more than the 600000 ms window as
            // expired.
            return Math.abs(System.currentTimeMillis() - time) > 10 * 60 * 1000L;
        }
    }

    public static final PriceCache priceCache = new PriceCache();

    public static PangolinDiscountBean getDiscountBean(Context context) {
        // There is no cached object: each call parses the stored JSON again.
        String json = SpM.getString(context, FILE, "discount_bean", "");
        if (TextUtils.isEmpty(json)) return null;
        PangolinDiscountBean bean = new Gson().fromJson(json, PangolinDiscountBean.class);
        // This side effect keeps DiscountManager's countdown in step with whichever offer was read
        // last.
        DiscountManager.expiry.setEndTime(bean.getEndTime());
        return bean;
    }

    /** An offer that has not ended. */
    public static boolean hasDiscount(Context context) {
        PangolinDiscountBean bean = getDiscountBean(context);
        return bean != null && bean.getEndTime() > System.currentTimeMillis();
    }

    public static boolean isDiscountEnabled(Context context) {
        return hasDiscount(context);
    }

    public static long getDiscountEndTime(Context context) {
        PangolinDiscountBean bean = getDiscountBean(context);
        return bean == null ? 0 : bean.getEndTime();
    }

    public static String getDiscountGroup(Context context) {
        // Gives "default" until an answer with an offer has stored its group.
        return SpM.getString(context, FILE, "pangolin_intelligent_group", "default");
    }

    public static String getDiscountStrategyGroup(Context context) {
        return getDiscountGroup(context);
    }

    /** Where the user met the offer; the next discount request tells the server. */
    public static void recordScene(Context context, int scene) {
        // queryDiscount reads this back and sends it with the next request.
        SpM.putInt(context, FILE, "scene", scene);
    }

    public static boolean hasPaid(Context context) {
        // Reads the "USERINFO" preferences, not this class's file.
        return SpM.getBoolean(context, "USERINFO", "has_pay_behavior", false);
    }

    /** The discount for an order group: its own value, else the offer's one where it has none per group. */
    private static float discountFor(PangolinDiscountBean bean, String groupId) {
        // Without a per-group map, the single discountValue applies to every group.
        if (bean.getDynamicDiscount() == null) return bean.getDiscountValue();
        JsonElement value = bean.getDynamicDiscount().get(groupId);
        // A group absent from the map gets 0, which isDiscountAvailable treats as no discount.
        return value == null ? 0 : value.getAsFloat();
    }

    public static boolean isDiscountAvailable(Context context, int groupId) {
        return hasDiscount(context) && discountFor(getDiscountBean(context), String.valueOf(groupId)) > 0;
    }

    /** The order's price after the offer, at least 0.01. */
    public static String getDiscountPrice(Context context, OrderItemBean order) {
        // The price must be numeric, and the group id must parse as an int on the next line;
        // otherwise parsing throws.
        float price = Float.parseFloat(order.getPrice());
        if (isDiscountAvailable(context, Integer.parseInt(order.getGroupId()))) {
            PangolinDiscountBean bean = getDiscountBean(context);
            float discount = discountFor(bean, order.getGroupId());
            // Example with price 30 and discount 8: type 2 gives 30 * 8 / 10 = 24, and any other
            // type gives 30 - 8 = 22.
            price = bean.getDiscountType() == 2 ? price * discount / 10 : price - discount;
        }
        // "#.##" drops trailing zeros (24.0 becomes "24"), and the 0.01 floor catches a discount
        // larger than the price (5 - 8 = -3 becomes "0.01").
        return new DecimalFormat("#.##").format(Math.max(price, 0.01f));
    }

    public static float getDiscountAmount(PangolinDiscountBean bean) {
        // Returns the flat value only and ignores any per-group map.
        return bean.getDiscountValue();
    }

    /** Asks the server for its offer; an answer with one is stored, and the callback gets its JSON ("" for none). */
    public static void queryDiscount(Context context, OkNetUtil.Callback callback) {
        try {
            // The builder's user params are the base, and the last recorded scene is added to
            // them.
            JSONObject params = new JSONObject(RequestParamsBuilder.getInstance()
                    .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context));
            params.put("scene", SpM.getInt(context, FILE, "scene", 0));
            OkNetUtil.getInstance().post(CommonData.DISCOUNT_URL, AES.encrypt(params.toString()), new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    // An empty answer becomes "", stores nothing and leaves any earlier offer in
                    // place.
                    String json = TextUtils.isEmpty(response) ? "" : PU.decrypt(response, CommonData.AESKey, "utf-8");
                    if (!TextUtils.isEmpty(json)) {
                        SpM.putString(context, FILE, "discount_bean", json);
                        // Re-reads the JSON just stored, which also updates the countdown's end
                        // time.
                        SpM.putString(context, FILE, "pangolin_intelligent_group", getDiscountBean(context).getGroup());
                    }
                    // Success is reported even when the server had no offer; the callback then
                    // gets "".
                    callback.onSuccess(json);
                }

                @Override
                public void onFailed(String msg) {
                    callback.onFailed(msg);
                }
            });
        } catch (Exception e) {
            // An error while building or encrypting the request reaches the caller as a failure
            // carrying the exception's text.
            callback.onFailed(String.valueOf(e));
        }
    }
}
