package com.melletro.muter.abi;

/** The answer to a free-trial request. */
public class FreeTrialCallbacks {
    public interface Callback {
        void onError();

        /** result: the server granted the trial (else it had granted this device one before). */
        void onResult(boolean pending, boolean result);
    }
}
