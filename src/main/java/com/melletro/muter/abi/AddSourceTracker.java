package com.melletro.muter.abi;

/** Where the latest add came from (3 the add list, 6 a search) and its package, for the reports that follow it. */
public class AddSourceTracker {
    public static final int SOURCE_SEARCH = 6;
    private static volatile int source;
    private static volatile String pkg;

    public static boolean isFromSearch() {
        return source == SOURCE_SEARCH;
    }

    public static void setSource(int value) {
        source = value;
    }

    public static void setPackage(String value) {
        pkg = value;
    }
}
