package com.melletro.muter.abi;

/** Whether an add that the add screen started is under way. */
public class AddGameState {
    private static volatile boolean adding;

    public static void reset() {
        adding = false;
    }

    public static void setAdding(boolean value) {
        adding = value;
    }
}
