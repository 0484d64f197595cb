package com.melletro.muter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.melletro.muter.abi.BiEventBuilder;
import com.melletro.muter.abi.ConfirmDialog;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.example.bytedancebi.BiReport;

/**
 * Button handler for the dialog shown before membership expires: the right button renews, the left
 * one closes. Its report label includes the day count.
 */
class MainFragment$19 implements ConfirmDialog.ClickListener {
    final /* synthetic */ MainFragment fragment;

    final /* synthetic */ int days;

    final /* synthetic */ String prefix;

    final /* synthetic */ String suffix;

    MainFragment$19(MainFragment fragment, int days, String prefix, String suffix) {
        this.fragment = fragment;
        this.days = days;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /** Later: the dialog closes and the click is reported under the dialog's label (prefix). */
    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BiReport.builder().clickView(fragment.getPageView(), prefix + "-稍后");
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // The dialog is dismissed only if it is still showing, so a null or already closed dialog
        // is skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        Log.d("MainFragment", "点击了续费");
        Intent intent2 = new Intent(MainFragment.getHostContext(fragment), PayMoreCountsActivity.class);
        // Unlike the expired-membership handler, this one opens the purchase screen before
        // reporting the click, and its event uses secondary key 15.
        fragment.startActivity(intent2);
        BiReport.builder().clickView(fragment.getPageView(), fragment.getPageView() + "-会员过期前" + days + "天续费弹窗" + suffix);

        BiEventBuilder.getInstance().builder().setPriKey(121000).setSecKey(15).build()
                .report(MainFragment.getHostContext(fragment));
    }
}
