package com.melletro.muter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.melletro.muter.abi.BiEventBuilder;
import com.melletro.muter.abi.ConfirmDialog;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.example.bytedancebi.BiReport;

/**
 * Right-button handler for the expired-membership dialog; the left button is handled in native
 * code.
 */
class MainFragment$18 implements ConfirmDialog.ClickListener {
    final /* synthetic */ MainFragment fragment;

    final /* synthetic */ String prefix;

    final /* synthetic */ String suffix;

    MainFragment$18(MainFragment fragment, String prefix, String suffix) {
        this.fragment = fragment;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public native void onClickLeft(Dialog dialog);

    @Override
    public void onClickRight(Dialog dialog) {
        // The dialog is dismissed only if it is still showing, so a null or already closed dialog
        // is skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        BiReport.builder().clickView(fragment.getPageView(), fragment.getPageView() + "-会员过期续费弹窗-" + suffix);
        Log.d("MainFragment", "点击了续费");
        // The purchase screen opens without extras, and an event with primary key 121000 and
        // secondary key 12 follows.
        Intent intent2 = new Intent(MainFragment.getHostContext(fragment), PayMoreCountsActivity.class);
        fragment.startActivity(intent2);

        BiEventBuilder.getInstance().builder().setPriKey(121000).setSecKey(12).build()
                .report(MainFragment.getHostContext(fragment));
    }
}
