package com.melletro.muter.ui;

import com.galtenor.kxqp.util.OkNetUtil;

/**
 * Network callback bound to the fragment. Both outcomes run in native code.
 */
class MainFragment$11 implements OkNetUtil.Callback {
    final /* synthetic */ MainFragment fragment;

    MainFragment$11(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void onFailed(String message);

    @Override
    public native void onSuccess(String result);
}
