package com.melletro.muter.swipe;

import android.content.Context;

/** What the whole process shares: its application context. */
public class BaseGlobalConfig {
    /** The application of this process, as Android's ActivityThread holds it. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
