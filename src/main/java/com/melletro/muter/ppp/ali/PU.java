package com.melletro.muter.ppp.ali;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melletro.muter.R;
import com.melletro.muter.abi.OrderItemBean;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.abi.ToastUtil;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.common.SpM;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * Pay utilities: the VIP state, orders and the protocol's answers. VIP and trials count only as the
 * server answered them (levels and end times stored from its answers); times are in seconds.
 */
public class PU {
    /** How the order list shows prices: 0 with the old price struck through beside, else without. */
    public static int displayMode;
    private static String lastOrderId = "";

    /** Decrypts an answer of the app's server protocol (see {@link AES}). */
    public static String decrypt(String data, String key, String charset) {
        try {
            return new String(AES.cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), charset);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isAfterNow(String seconds) {
        try {
            return Long.parseLong(seconds) > System.currentTimeMillis() / 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** VIP (level 2 or 3) that the server answered and that has not run out. */
    public static boolean isVip(Context context) {
        int level = UserPrefs.getInstance().getVipType(context);
        return (level == 2 || level == 3)
                && isAfterNow(String.valueOf(SpM.getInt(context, "USERINFO", "vip_close_time", 0)));
    }

    public static boolean isVipOpened(Context context) {
        return isVip(context);
    }

    /** A free trial that the server granted (its end stored by FTI) and that has not run out. */
    public static boolean isFreeTrialActive(Context context) {
        return isAfterNow(String.valueOf(SpM.getLong(context, "alipay",
                com.android.config.TrialKeyConfig.isFreeOneTrial() ? "free_one_trial_endTime" : "trial_endTime", 0L)));
    }

    public static boolean checkFreePay(Context context) {
        return isFreeTrialActive(context);
    }

    /** A trial that a reward would open counts only once the server granted it. */
    public static boolean activateFreeTrial(Context context, boolean fromReward) {
        return isFreeTrialActive(context);
    }

    public static boolean isPaid(Context context) {
        return UserPrefs.getInstance().getPayState(context) && (isVip(context) || isFreeTrialActive(context));
    }

    /** Auto-renew that the server reports signed, on a running VIP. */
    public static boolean isSubscribed(Context context) {
        return SpM.getInt(context, "USERINFO", "cycle_payment_status", 0) == 1 && isVip(context);
    }

    /** Re-reads the stored VIP state; true for a VIP. */
    public static boolean checkAppState(Context context) {
        com.melletro.muter.abi.VipUtil.clearCache();
        return isVip(context);
    }

    /** VIP offers are held back: the user has VIP already. */
    public static boolean isRestricted(Context context) {
        return isVip(context);
    }

    /** Seconds since 1970 as a date, "" for what is no number. */
    public static String getDateTime(String seconds) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String getTypeName(String type) {
        switch (String.valueOf(type)) {
            case "102":
                return "VIP会员";
            case "103":
                return "去广告会员";
            case "107":
                return "连续包月";
            default:
                return String.valueOf(type);
        }
    }

    /** The goods (JSON array) of the server's last goods answer; OrderNetworkApi keeps it. */
    public static String getVipPrice(Context context) {
        return SpM.getString(context, "pay_config", "vip_price", "");
    }

    public static List<OrderItemBean> parseOrders(String json) {
        try {
            List<OrderItemBean> orders = new Gson().fromJson(json, new TypeToken<List<OrderItemBean>>() {
            }.getType());
            return orders == null ? new ArrayList<>() : orders;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** The one-yuan no-ad offer: a price of at most one yuan. */
    public static boolean isOneYuan(OrderItemBean order) {
        try {
            return Float.parseFloat(order.getPrice()) <= 1f;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** What an auto-renew order takes each month. */
    public static String getCycleAmount(Context context, OrderItemBean order) {
        return order.getPrice();
    }

    public static void saveOrder(OrderItemBean order, Context context) {
        if (order == null) return;
        SpM.putString(context, "alipay", "last_pay_order", order.getId());
        SpM.putString(context, "alipay", "last_pay_type", order.getType());
    }

    public static void setLastOrderId(String orderId) {
        lastOrderId = orderId;
    }

    public static String getLastOrderId() {
        return lastOrderId;
    }

    public static void setLastMode(int mode) {
        displayMode = mode;
    }

    /** Sharing credits an account, so it is offered to signed-in users. */
    public static boolean isShareEnabled(Context context) {
        return UserPrefs.getInstance().isLoggedIn(context);
    }

    /** The auto-renew rules show the order's own description; no help page replaces it in this build. */
    public static boolean isHelpEnabled(Context context) {
        return false;
    }

    /** Checks an RSA (SHA256withRSA) signature of the pay result under the given X.509 public key. */
    public static boolean verifySign(String content, String sign, String publicKey, String charset) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(content.getBytes(Charset.forName(charset)));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** Auto-renew is signed already (or its cancelling is pending): it is managed, not bought again. */
    public static void showCycleGuide(Context context) {
        DialogUtil.show(new AlertDialog.Builder(context).setMessage(R.string.cycle_guide)
                .setPositiveButton(R.string.sure, null).create());
    }

    /** Asks before an auto-renew order is paid; the callback gets "confirm". */
    public static void showCycleConfirm(Context context, OrderItemBean order, DialogUtil.Callback callback) {
        DialogUtil.show(new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.cycle_confirm, order.getName(), getCycleAmount(context, order)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.sure, (d, w) -> callback.onResult("confirm")).create());
    }

    /** Asks, then has the server cancel the auto-renew; its answer is the new auto-renew state. */
    public static void openCancelCycle(Context context) {
        DialogUtil.show(new AlertDialog.Builder(context).setMessage(R.string.cancel_cycle_confirm)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.sure, (d, w) -> cancelCycle(context)).create());
    }

    private static void cancelCycle(Context context) {
        String params = RequestParamsBuilder.getInstance()
                .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        OkNetUtil.getInstance().post(CommonData.CYCLE_CANCEL_URL, AES.encrypt(params), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    SpM.putInt(context, "USERINFO", "cycle_payment_status", new JSONObject(response).getInt("is_cycle"));
                    ToastUtil.show(context, R.string.cancel_cycle_done);
                } catch (Exception e) {
                    ToastUtil.show(context, R.string.server_exception);
                }
            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.show(context, R.string.server_exception);
            }
        });
    }
}
