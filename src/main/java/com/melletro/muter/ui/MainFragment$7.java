package com.melletro.muter.ui;

import android.app.Dialog;

import com.melletro.muter.abi.ConfirmDialog;

/**
 * Dialog listener of the ticket offer: it carries the ticket's text and its place (code) in the
 * user's list. The left button closes it; the right one uses the ticket.
 */
class MainFragment$7 implements ConfirmDialog.ClickListener {
    final /* synthetic */ MainFragment fragment;

    final /* synthetic */ String text;

    final /* synthetic */ int code;

    MainFragment$7(MainFragment fragment, String text, int code) {
        this.fragment = fragment;
        this.text = text;
        this.code = code;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClickRight(Dialog dialog) {
        dialog.dismiss();
        MainFragment.useTicket(fragment, code);
    }
}
