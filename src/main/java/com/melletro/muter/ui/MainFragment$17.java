package com.melletro.muter.ui;

import com.galtenor.kxqp.util.OkNetUtil;

/**
 * Network callback that also carries the enabled flag. Both outcomes run in native code.
 */
class MainFragment$17 implements OkNetUtil.Callback {
    final /* synthetic */ MainFragment fragment;

    final /* synthetic */ boolean enabled;

    MainFragment$17(MainFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public native void onFailed(String message);

    @Override
    public native void onSuccess(String message);
}
