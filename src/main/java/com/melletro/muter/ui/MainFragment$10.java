package com.melletro.muter.ui;

import android.content.Intent;

import com.melletro.muter.R;
import com.melletro.muter.abi.LoadingDialog;
import com.melletro.muter.abi.MyTicketActivity;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.abi.TicketManager;
import com.melletro.muter.abi.ToastUtil;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.PayManager;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.free.FTI;
import com.melletro.muter.util.LogUtil;

/**
 * Payment callback for one ticket. The ticket status decides whether onResult opens the purchase
 * screen, spends the ticket, or shows the ticket list.
 */
class MainFragment$10 implements PayManager.PayCallback {
    final /* synthetic */ MainFragment fragment;

    final /* synthetic */ TicketBean ticketBean;

    MainFragment$10(MainFragment fragment, TicketBean ticketBean) {
        this.fragment = fragment;
        this.ticketBean = ticketBean;
    }

    /** The pay with the ticket started. */
    @Override
    public void a() {
        LogUtil.d("MainFragment", "ticket pay: " + ticketBean.getId());
    }

    @Override
    public void onResult(String payCode) {
        // Any status other than 4 opens the purchase screen and passes the ticket along as the
        // "ticketBean" extra.
        if (ticketBean.getStatus() != 4) {
            Intent intent2 = new Intent(MainFragment.getHostContext(fragment), PayMoreCountsActivity.class);
            intent2.putExtra("ticketBean", ticketBean);
            fragment.startActivity(intent2);
        } else {
            // With status 4, only VIP users spend the ticket directly. Everyone else is sent to
            // the ticket list.
            if (UserPrefs.getInstance().isVip(MainFragment.getHostContext(fragment))) {
                // The shared loading dialog is initialised with the host context before it is
                // shown.
                LoadingDialog loadingDialog = LoadingDialog.getInstance();
                loadingDialog.init(MainFragment.getHostContext(fragment));
                loadingDialog.show(R.string.dialog_loading);

                FTI.getInstance().useTicket(MainFragment.getHostContext(fragment), ticketBean, new TicketManager.Callback() {
                    /** Spent: the VIP runs on to the server's new end. */
                    @Override
                    public void a() {
                        loadingDialog.dismiss();
                        ToastUtil.show(MainFragment.getHostContext(fragment), R.string.ticket_used);
                    }

                    @Override
                    public void b() {
                        loadingDialog.dismiss();
                        ToastUtil.show(MainFragment.getHostContext(fragment), R.string.ticket_use_failed);
                    }
                });
            } else {
                fragment.startActivity(new Intent(MainFragment.getHostContext(fragment), MyTicketActivity.class));
            }
        }
    }

    /** The pay could not start: the reason is shown. */
    @Override
    public void a(String msg) {
        ToastUtil.show(MainFragment.getHostContext(fragment), msg);
    }
}
