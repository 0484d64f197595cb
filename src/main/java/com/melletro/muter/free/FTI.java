/*
 * Sends two encrypted requests through OkNetUtil and stores only what the decrypted answers say:
 * request stores the trial's end and length, and useTicket stores the VIP end and sets the VIP
 * level. Both build their parameters from the USERINFO preferences, and each failure, whether in
 * building the request, on the network or in reading the answer, reaches the callback's error path
 * instead of throwing.
 */
package com.melletro.muter.free;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melletro.muter.abi.FreeTrialCallbacks;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.abi.TicketManager;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

/**
 * Asks the server for what is free: the free trial (one per device, granted or refused by the server,
 * which answers its end) and VIP from an experience ticket. Only the server's answers are stored.
 */
public class FTI {
    private static final FTI INSTANCE = new FTI();

    public static FTI getInstance() {
        return INSTANCE;
    }

    /**
     * Adds one extra key to the built parameters when key is non-null, then encrypts the whole
     * JSON text; request passes no key, and useTicket passes the ticket id.
     */
    private static String params(Context context, String key, String value) throws Exception {
        JSONObject params = new JSONObject(RequestParamsBuilder.getInstance()
                .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context));
        if (key != null) params.put(key, value);
        return AES.encrypt(params.toString());
    }

    private static JSONObject answer(String response) throws Exception {
        // Throws when the answer cannot be decrypted or is not JSON, and the success handlers
        // catch that as a failure.
        return new JSONObject(PU.decrypt(response, CommonData.AESKey, "utf-8"));
    }

    /** The trial's end and length go to "alipay" (trial_endTime in seconds, free_time in days). */
    public void request(Context context, FreeTrialCallbacks.Callback callback) {
        try {
            OkNetUtil.getInstance().post(CommonData.FREE_TRIAL_URL, params(context, null, null), new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject trial = answer(response);
                        // TrialKeyConfig decides which key gets the end. The end is written before
                        // days and result are read, so an answer without days leaves the end
                        // stored and still reports an error.
                        SpM.putLong(context, "alipay", com.android.config.TrialKeyConfig.isFreeOneTrial()
                                ? "free_one_trial_endTime" : "trial_endTime", trial.getLong("endTime"));
                        // A non-zero free_time makes FSU.canFreeTrial false, so once the server
                        // answers a length, the trial is no longer offered on this device.
                        SpM.putInt(context, "alipay", "free_time", trial.getInt("days"));
                        // pending is false on this path; a result of 1 means granted, and any
                        // other value means refused.
                        callback.onResult(false, trial.getInt("result") == 1);
                    } catch (Exception e) {
                        callback.onError();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    callback.onError();
                }
            });
        } catch (Exception e) {
            callback.onError();
        }
    }

    /** Spends an experience ticket: the server adds its days to the VIP and answers the new end. */
    public void useTicket(Context context, TicketBean ticket, TicketManager.Callback callback) {
        try {
            OkNetUtil.getInstance().post(CommonData.USE_TICKET_URL, params(context, "ticket_id", ticket.getId()), new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject result = answer(response);
                        // Any result other than 1 stops before anything is stored, so a refused
                        // ticket changes no saved state.
                        if (result.getInt("result") != 1) {
                            callback.onFailed();
                            return;
                        }
                        SpM.putInt(context, "USERINFO", "vip_close_time", result.getInt("endtime"));
                        UserPrefs.getInstance().setVipLevel(context, 2);
                        callback.onSuccess();
                    } catch (Exception e) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    callback.onFailed();
                }
            });
        } catch (Exception e) {
            // Reached when building the parameters fails, so no request is sent and onFailed runs
            // on the caller's thread.
            callback.onFailed();
        }
    }
}
