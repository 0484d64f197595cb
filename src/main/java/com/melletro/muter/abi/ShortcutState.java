package com.melletro.muter.abi;

/** Whether a screen opened from a home-screen shortcut should close once it is left. */
public class ShortcutState {
    public static boolean pending;

    public static void clear() {
        pending = false;
    }
}
