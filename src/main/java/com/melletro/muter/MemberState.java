package com.melletro.muter;

/** Whether the member state that the app holds still matches the server's; a new payment makes it stale. */
public class MemberState {
    public static volatile boolean memberStatusSynced = true;
}
