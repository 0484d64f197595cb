/*
 * Drives the purchase screen's one-yuan row. The last order in the cached prices that has type
 * "103" and passes PU.isOneYuan is chosen, and the row shows only while that order exists and
 * DiscountManager's countdown has time left. A CountDownTimer updates the time text and hides the
 * row when it ends.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletro.muter.abi.OrderItemBean;
import com.melletro.muter.abi.TimeFormatUtil;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.ppp.ali.PU;

/**
 * The purchase screen's one-yuan offer: while the server's goods hold a one-yuan no-ad order and its
 * discount runs, the row shows with the time left; its button preselects that order.
 */
public class PayManagerHelper {
    private final Context context;
    /**
     * True at first, so the first bindViews fills the views; later calls do nothing until
     * setNeedRefresh(true).
     */
    private boolean needRefresh = true;
    private CountDownTimer timer;

    public PayManagerHelper(Context context) {
        this.context = context;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void bindViews(TextView jumpToBuy, TextView remainingTime, TextView timeStamp, LinearLayout oneYuanLayout) {
        if (!needRefresh) return;
        needRefresh = false;
        // Cancels any earlier countdown before a new one may start.
        release();
        OrderItemBean offer = null;
        for (OrderItemBean order : PU.parseOrders(PU.getVipPrice(context))) {
            if (TextUtils.equals(order.getType(), "103") && PU.isOneYuan(order)) offer = order;
        }
        // Stays 0 until PayHelper.getDiscountBean has set an end time, and the row then stays
        // hidden.
        long left = DiscountManager.expiry.getRemaining();
        oneYuanLayout.setVisibility(offer != null && left > 0 ? View.VISIBLE : View.GONE);
        if (offer == null || left <= 0) return;
        String groupId = offer.getGroupId();
        // The button opens the purchase screen with order "103" and this group preselected.
        jumpToBuy.setOnClickListener(v -> context.startActivity(new Intent(context, PayMoreCountsActivity.class)
                .putExtra("check_order", "103").putExtra("check_order_ty", groupId)));
        // Ticks every 1000 ms and shows the whole seconds left.
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeStamp.setText(TimeFormatUtil.formatSeconds(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                oneYuanLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Cancels the countdown so its callbacks stop touching the views.
     */
    public void release() {
        if (timer != null) timer.cancel();
        timer = null;
    }
}
