package com.melletro.muter.ui;

import com.melletro.muter.swipe.BaseGlobalConfig;
import com.melletro.muter.swipe.GlobalConfig;

/** The look of the app's screens. */
public class MJBManager {
    /** Whether the app shows in grey: the server's global config grayMode = 1 (a day of mourning). */
    public static boolean isGrayMode() {
        return GlobalConfig.getConfig(BaseGlobalConfig.getContext()).getData().getGrayMode() == 1;
    }
}
