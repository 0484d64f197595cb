package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on the main thread or on the app's worker pool; the other names are the callers' aliases. */
public class TaskRunner {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runOnWorker(Runnable task) {
        execute(task);
    }
}
