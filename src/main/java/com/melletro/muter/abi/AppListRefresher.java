package com.melletro.muter.abi;

/** What rebuilds a list of apps on request. */
public class AppListRefresher {
    public interface Callback {
        void refreshAppList();
    }
}
