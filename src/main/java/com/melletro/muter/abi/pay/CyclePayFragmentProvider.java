/*
 * Builds the renew-management fragment from the auto-renew order that CyclePayHolder holds;
 * getFragment returns null without one, so the fragment exists only when an order was there to
 * read. The view shows the order's name with its cycle amount and a cancel link that PU opens. The
 * signed status is reread from "USERINFO" on each resume, so coming back from cancelling shows the
 * new state.
 */
package com.melletro.muter.abi.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.app.pay.CyclePayHolder;
import com.melletro.muter.R;
import com.melletro.muter.abi.OrderItemBean;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;

/** The renew-management screen's content: the auto-renew order, whether it is signed, and its cancelling. */
public class CyclePayFragmentProvider {
    /** The fragment, or null when no auto-renew order was handed over. */
    public Fragment getFragment() {
        return CyclePayHolder.instance.getRenewItem() == null ? null : new CyclePayFragment();
    }

    public static class CyclePayFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_cycle_pay, container, false);
            // Read again here; getFragment created the fragment only when this was non-null.
            OrderItemBean item = CyclePayHolder.instance.getRenewItem();
            ((TextView) view.findViewById(R.id.tv_cycle_name)).setText(
                    item.getName() + " " + getString(R.string.monetary_unit_yuan) + PU.getCycleAmount(getContext(), item));
            view.findViewById(R.id.tv_cycle_cancel).setOnClickListener(v -> PU.openCancelCycle(getContext()));
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // 1 means signed; a missing key gives 0 and is shown as off.
            boolean signed = SpM.getInt(getContext(), "USERINFO", "cycle_payment_status", 0) == 1;
            ((TextView) getView().findViewById(R.id.tv_cycle_status))
                    .setText(signed ? R.string.cycle_state_on : R.string.cycle_state_off);
        }
    }
}
