package com.melletro.muter.free;

import android.content.Context;

import com.melletro.muter.abi.FreeTrialCallbacks;

/** Starts the free trial from an ad entry: it is asked of the server as the trial button asks. */
public class FTU {
    private final Context context;

    private FTU(Context context) {
        this.context = context;
    }

    public static FTU getInstance(Context context) {
        return new FTU(context);
    }

    public void startTrial(FreeTrialCallbacks.Callback callback) {
        FTI.getInstance().request(context, callback != null ? callback : new FreeTrialCallbacks.Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onResult(boolean pending, boolean result) {
            }
        });
    }
}
