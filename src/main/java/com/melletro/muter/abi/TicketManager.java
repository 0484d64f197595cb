package com.melletro.muter.abi;

/** Spending a ticket: {@link Callback#a()} when the server took it, {@link Callback#b()} when not. */
public class TicketManager {
    public interface Callback {
        void a();

        void b();
    }
}
