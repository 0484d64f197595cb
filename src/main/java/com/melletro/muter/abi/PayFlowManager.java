package com.melletro.muter.abi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.TaskRunner;
import com.melletro.muter.R;
import com.melletro.muter.abi.sdk10a.PayStatusResult;
import com.melletro.muter.abi.sdk10a.VipStatusManager;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.ppp.ali.PayTypeBean;

/**
 * The pay flow of no-ad (monthly) members. Scenes 1 (open a copy) and 4 (app lock) ask the server for the
 * VIP state first: VIP passes (onPass, onSuccess), else it needs a pay (onNeedPay, onFailed). Scene 5 (VIP
 * bought on the purchase screen) asks the member to confirm first (onConfirmed, onCancelled).
 * Callbacks come on the main thread.
 */
public class PayFlowManager {
    private static final PayFlowManager INSTANCE = new PayFlowManager();
    public String payAmount;
    public PayTypeBean payTypeBean;
    public OrderItemBean orderItem;
    private Context context;
    private boolean payPending;
    private boolean flowActive;

    public abstract static class Callback {
        public void onPass() {
        }

        public void onNeedPay() {
        }

        public void onSuccess() {
        }

        public void onFailed() {
        }

        protected void onConfirmed() {
        }

        protected void onCancelled() {
        }
    }

    public static PayFlowManager getInstance() {
        return INSTANCE;
    }

    /** The screen the flow's dialogs show on. */
    public void attach(Context context) {
        this.context = context;
    }

    public void setPayPending(boolean payPending) {
        this.payPending = payPending;
    }

    public void setFlowActive(boolean flowActive) {
        this.flowActive = flowActive;
    }

    public void start(Context context, int scene, Callback callback) {
        start(context, scene, callback, null);
    }

    /** The screen's pay listener goes with the pay that a confirmed scene 5 goes on to. */
    public void start(Context context, int scene, Callback callback, PayManager.PayListener payListener) {
        flowActive = true;
        if (scene == 5) {
            Context host = context instanceof Activity ? context : this.context;
            DialogUtil.show(new AlertDialog.Builder(host).setMessage(R.string.pay_flow_confirm)
                    .setNegativeButton(R.string.dialog_cancel, (d, w) -> end(callback::onCancelled))
                    .setPositiveButton(R.string.sure, (d, w) -> callback.onConfirmed()).create());
            return;
        }
        TaskRunner.execute(() -> {
            boolean vip;
            try {
                PayStatusResult status = VipStatusManager.getInstance().fetchStatus(context);
                vip = status.getVipLevel() == 2 || status.getVipLevel() == 3;
            } catch (Exception e) {
                vip = PU.isVip(context);
            }
            boolean pass = vip;
            TaskRunner.runOnUiThread(() -> end(() -> {
                if (pass) {
                    callback.onPass();
                    callback.onSuccess();
                } else {
                    callback.onNeedPay();
                    callback.onFailed();
                }
            }));
        });
    }

    private void end(Runnable result) {
        flowActive = false;
        result.run();
    }
}
