package com.melletro.muter.abi;

import android.content.Context;

import com.galtenor.kxqp.util.TaskRunner;
import com.melletro.muter.util.LogUtil;

/**
 * STAND-IN for the reward-video ads (an ad network is not rebuilt): no video ever fills, so the
 * callback gets 3 (failed to load) and no reward is earned.
 */
public class RewardVideoManager {
    public static final int RESULT_NO_FILL = 3;
    private static final RewardVideoManager INSTANCE = new RewardVideoManager();

    public interface Callback {
        void onResult(int watchTime);
    }

    public static RewardVideoManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, Callback callback) {
        TaskRunner.runOnUiThread(() -> callback.onResult(RESULT_NO_FILL));
    }

    public void onResult(int result) {
        LogUtil.d("RewardVideoManager", "onResult: " + result);
    }
}
