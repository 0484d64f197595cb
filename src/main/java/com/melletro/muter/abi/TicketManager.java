package com.melletro.muter.abi;

/** Spending a ticket: {@link Callback#onSuccess()} when the server took it, {@link Callback#onFailed()} when not. */
public class TicketManager {
    public interface Callback {
        void onSuccess();

        void onFailed();
    }
}
