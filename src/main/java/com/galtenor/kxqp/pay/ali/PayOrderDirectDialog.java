/*
 * Shows the stored discount offer's title, content and button text, and one tap starts a type
 * "102" order with the offer's ticket through PayManager. Billing's answer comes back through
 * PayCallBackImpl's string overload. A "9000" result shows a success toast, closes the dialog and
 * runs the waiting action; any other result shows an error toast and leaves the dialog open. The
 * int overload keeps its empty default, so an answer delivered there does nothing here.
 */
package com.galtenor.kxqp.pay.ali;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.ai.model.PangolinDiscountBean;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.melletro.muter.R;
import com.melletro.muter.abi.PayManager;
import com.melletro.muter.abi.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The direct order of the running discount offer: one button orders the discounted VIP at once
 * (billing answers the pay); a paid order goes on with what waited for it (such as opening a copy).
 */
public class PayOrderDirectDialog extends DialogFragment {
    private Runnable onPaid;

    /**
     * The action runs only after a successful pay.
     */
    public static PayOrderDirectDialog newInstance(Runnable onPaid) {
        PayOrderDirectDialog dialog = new PayOrderDirectDialog();
        dialog.onPaid = onPaid;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay_order_direct, container, false);
        // Reads the same stored offer as PayHelper.getDiscountBean; with no offer, the layout's
        // own texts stay.
        PangolinDiscountBean bean = DiscountManager.getSubGroup(requireContext());
        if (bean != null) {
            ((TextView) view.findViewById(R.id.tv_direct_title)).setText(bean.getTitle());
            ((TextView) view.findViewById(R.id.tv_direct_content)).setText(bean.getContent());
            // The button keeps its layout text when the offer has none.
            if (!TextUtils.isEmpty(bean.getButtonText())) {
                ((TextView) view.findViewById(R.id.tv_direct_pay)).setText(bean.getButtonText());
            }
        }
        // The bean is captured even when null, and pay then sends an empty ticket_id.
        view.findViewById(R.id.tv_direct_pay).setOnClickListener(v -> pay(bean));
        view.findViewById(R.id.tv_direct_close).setOnClickListener(v -> dismiss());
        return view;
    }

    private void pay(PangolinDiscountBean bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "102");
        params.put("flag", "direct");
        params.put("ticket_id", bean == null ? "" : bean.getTicketId());
        PayManager.getInstance().pay(requireActivity(), params, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, String result, Object object, String payId) {
                // Billing may answer after the dialog has gone, and requireContext would then
                // throw.
                if (!isAdded()) return;
                // Only the string "9000" counts as success.
                if ("9000".equals(result)) {
                    ToastUtil.show(requireContext(), R.string.pay_over_success);
                    dismiss();
                    // Runs after dismiss, so whatever comes next starts with the dialog already
                    // closed.
                    if (onPaid != null) onPaid.run();
                } else {
                    ToastUtil.show(requireContext(), R.string.pay_over_exception1);
                }
            }
        });
    }
}
