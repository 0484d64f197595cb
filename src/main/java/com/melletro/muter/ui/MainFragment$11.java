package com.melletro.muter.ui;

import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.abi.MyTicketActivity;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.LogUtil;

import java.util.List;

/**
 * Network callback of the signed-in user's ticket list: the first usable ticket not offered yet is
 * offered in a dialog; a failure leaves the screen as it is.
 */
class MainFragment$11 implements OkNetUtil.Callback {
    final /* synthetic */ MainFragment fragment;

    MainFragment$11(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailed(String message) {
        LogUtil.error("MainFragment", "tickets: " + message);
    }

    @Override
    public void onSuccess(String result) {
        if (!fragment.isAdded()) {
            return;
        }
        try {
            List<TicketBean> tickets = MyTicketActivity.parseResponse(PU.decrypt(result, CommonData.AESKey, "utf-8")).getTickets();
            MainFragment.offerTicket(fragment, tickets);
        } catch (Exception e) {
            onFailed(String.valueOf(e));
        }
    }
}
