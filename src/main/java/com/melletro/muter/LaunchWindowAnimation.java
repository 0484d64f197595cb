package com.melletro.muter;

/** The launch window's animation: skipDismiss keeps the launch dialog over the next stop of the grid. */
public class LaunchWindowAnimation {
    public static boolean skipDismiss;
}
