package com.melletro.muter.ui;

import android.app.Activity;
import android.content.Context;

import com.melletro.muter.abi.PageHelper;
import com.galtenor.kxqp.util.PromptUtil;

/**
 * Prompt callback that holds the context it was created with: the first-start prompt to add an app.
 */
class MainFragment$4 implements PromptUtil.Callback {
    final /* synthetic */ MainFragment fragment;

    final /* synthetic */ Context context;

    MainFragment$4(MainFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onConfirm() {
        // The context must be an Activity; any other Context fails this cast.
        PageHelper.open((Activity) context);
    }

    /** Declined: the grid's hint tells how to add an app later. */
    @Override
    public void b() {
        if (MainFragment.getHintView(fragment) != null) {
            MainFragment.getHintView(fragment).setVisibility(0);
        }
    }
}
