package com.melletro.muter;

/** Values of the "notification" extra of screens opened from the app's notifications. */
public class NotificationConstants {
    public static final String PAY_NOTIFICATION = "pay_notification";
}
