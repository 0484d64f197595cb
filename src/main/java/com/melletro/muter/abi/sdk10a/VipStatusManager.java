package com.melletro.muter.abi.sdk10a;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

/** The server's VIP answer on a worker thread, and whether the trial offer was answered here. */
public class VipStatusManager {
    private static final VipStatusManager INSTANCE = new VipStatusManager();

    public static VipStatusManager getInstance() {
        return INSTANCE;
    }

    /** Remembers that the trial offer got the server's answer, so the trial button goes. */
    public void markPayState(Context context, boolean answered) {
        SpM.putBoolean(context, "alipay", "trial_handled", answered);
    }

    public boolean hasTrialAccess(Context context) {
        return SpM.getBoolean(context, "alipay", "trial_handled", false) || PU.isFreeTrialActive(context);
    }

    /** Blocking: the server's VIP level and whether it recorded a payment of this account. */
    public PayStatusResult fetchStatus(Context context) throws Exception {
        String params = RequestParamsBuilder.getInstance()
                .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        JSONObject status = new JSONObject(OkNetUtil.post(CommonData.switchDeviceUrl, AES.encrypt(params)));
        return new PayStatusResult(status.optInt("vip"), status.optInt("pay_result"));
    }
}
