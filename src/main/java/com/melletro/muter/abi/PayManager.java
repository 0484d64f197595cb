package com.melletro.muter.abi;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.TaskRunner;
import com.melletro.muter.R;
import com.melletro.muter.abi.sdk10a.PayInfoBean;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order: records it at the app's server, hands it to billing (Alipay or WeChat Pay, see PaySdk)
 * and gives billing's answer to the listener on the main thread. A WeChat pay stays pending until its answer.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    public static boolean wxPayPending;
    public static boolean wxPayFinished;
    public static boolean pendingFlag;
    public static PayInfoBean payInfo;
    private PayListener listener;
    private boolean paying;

    public interface PayListener {
        /** map: "type" (1 Alipay, 2 WeChat), "result" (Alipay's status text, WeChat's code), "object", "sceneId". */
        void onPayFinish(Map<String, Object> map);

        void onPayStart();

        void onPayStatus(int status);
    }

    /** The answer of a pay started for a ticket: onStart when it starts, onResult with billing's status, onError on failure. */
    public interface PayCallback {
        void onStart();

        void onResult(String payCode);

        void onError(String msg);
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void setPayListener(PayListener listener) {
        this.listener = listener;
    }

    /** Whether a pay is under way; a screen coming back clears it. */
    public void setFlag(boolean paying) {
        this.paying = paying;
    }

    public void startPay(Activity activity, int payTypeId, PayInfoBean info) {
        pay(activity, payTypeId, info, null);
    }

    /** A pay that goes out under its order flag (channel 6); its answer comes as sceneId 6. */
    public void startPayWithFlag(Context context, String flag, int payTypeId, PayInfoBean info) {
        info.setFlag(flag);
        pay(context, payTypeId, info, 6);
    }

    /** Asks WeChat again for the answer of the pending pay. */
    public void resumePay(Context context, int payTypeId, int channelId) {
        String orderId = PU.getLastOrderId();
        TaskRunner.runOnUiThread(() -> finish(PayType.WECHAT, PaySdk.wechat(orderId), null, null));
    }

    private void pay(Context context, int payTypeId, PayInfoBean info, Integer sceneId) {
        if (paying) return;
        paying = true;
        info.setChannelId(payTypeId);
        payInfo = info;
        boolean wx = PayType.isWxPay(payTypeId);
        wxPayPending = wx;
        wxPayFinished = false;
        SpM.putBoolean(context, "alipay", "pay_aciton_with_no_login", !UserPrefs.getInstance().isLoggedIn(context));
        TaskRunner.execute(() -> {
            JSONObject order = new JSONObject();
            String orderId;
            try {
                order.put("flag", info.getFlag()).put("batch", info.getBatchInfo()).put("price", info.getPayPrice())
                        .put("pay_type", payTypeId).put("name", info.getOrderName()).put("type", info.getOrderType());
                orderId = placeOrder(context, order);
            } catch (Exception e) {
                orderId = null;
            }
            String id = orderId;
            TaskRunner.runOnUiThread(() -> {
                if (id != null) PU.setLastOrderId(id);
                if (wx) finish(PayType.WECHAT, id == null ? 2 : PaySdk.wechat(id), null, sceneId);
                else finish(PayType.ALIPAY, null, id == null ? failed() : PaySdk.alipay(id), sceneId);
            });
        });
    }

    private static Map<String, Object> failed() {
        Map<String, Object> result = new HashMap<>();
        result.put("resultStatus", "4000");
        return result;
    }

    /** Records the order at the server (unpaid until billing's payment reaches it); its id. */
    private static String placeOrder(Context context, JSONObject order) throws Exception {
        JSONObject params = new JSONObject(RequestParamsBuilder.getInstance()
                .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context));
        for (java.util.Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, order.get(key));
        }
        String answer = OkNetUtil.post(CommonData.ORDER_URL, AES.encrypt(params.toString()));
        return new JSONObject(PU.decrypt(answer, CommonData.AESKey, "utf-8")).getString("order_id");
    }

    private void finish(int type, Integer wxCode, Map<String, Object> aliResult, Integer sceneId) {
        paying = false;
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("result", aliResult != null ? aliResult.get("resultStatus") : wxCode);
        map.put("object", aliResult);
        map.put("sceneId", sceneId);
        if (type == PayType.WECHAT) {
            wxPayFinished = true;
            wxPayPending = false;
        }
        if (listener != null) listener.onPayFinish(map);
    }

    /** A pay of other goods (cloud phones): params go to the server's order as given; Alipay answers. */
    public void pay(Activity activity, Map<String, Object> params, PayCallBackImpl callback) {
        TaskRunner.execute(() -> {
            String orderId;
            try {
                orderId = placeOrder(activity, new JSONObject(params));
            } catch (Exception e) {
                orderId = null;
            }
            String id = orderId;
            Map<String, Object> result = id == null ? failed() : PaySdk.alipay(id);
            TaskRunner.runOnUiThread(() -> callback.onPayFinish(PayType.ALIPAY, (String) result.get("resultStatus"), result, id));
        });
    }

    /**
     * A pay with a ticket: a usable one starts it (onStart) and hands its status on to the callback
     * (onResult), which picks the purchase screen or the spend; any other fails with its reason (onError).
     */
    public void payTicket(Context context, TicketBean ticket, PayCallback callback) {
        if (!ticket.isUsable()) {
            callback.onError(context.getString(R.string.no_other_used_ticket));
            return;
        }
        callback.onStart();
        callback.onResult(String.valueOf(ticket.getStatus()));
    }
}
