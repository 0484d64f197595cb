package com.melletro.muter.ui;

import android.app.Dialog;

import com.melletro.muter.abi.ConfirmDialog;

/**
 * Dialog listener that carries a text and a code. Both button clicks run in native code.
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
    public native void onClickLeft(Dialog dialog);

    @Override
    public native void onClickRight(Dialog dialog);
}
