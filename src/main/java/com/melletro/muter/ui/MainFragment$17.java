package com.melletro.muter.ui;

import com.galtenor.kxqp.util.OkNetUtil;
import com.melletro.muter.common.SpM;
import com.melletro.muter.util.LogUtil;

/**
 * Network callback of the recommendation switch sent to the server, carrying the flag it sent: once
 * the server has it, the flag is kept and the recommendations are loaded again.
 */
class MainFragment$17 implements OkNetUtil.Callback {
    final /* synthetic */ MainFragment fragment;

    final /* synthetic */ boolean enabled;

    MainFragment$17(MainFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onFailed(String message) {
        LogUtil.error("MainFragment", "recommend switch: " + message);
    }

    @Override
    public void onSuccess(String message) {
        if (!fragment.isAdded()) {
            return;
        }
        SpM.putBoolean(MainFragment.getHostContext(fragment), "sundry_config", "recommend_enabled", enabled);
        MainFragment.refreshRecommend(fragment);
    }
}
