package com.melletro.muter.message;

/** A message of the message centre, as the back-end sends it; status 0 is unread. */
public class MessageBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
