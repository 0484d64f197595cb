package com.melletro.muter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.melletro.muter.abi.BiEventBuilder;
import com.melletro.muter.abi.ConfirmDialog;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.example.bytedancebi.BiReport;

/**
 * Button handler for the expired-membership dialog: the right button renews, the left one closes.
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
