package com.melletro.muter.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.ui.AppNewRecyclerAdapter;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.TaskRunner;
import com.melletro.muter.R;
import com.melletro.muter.SampleApps;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.app.platforms.ASM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Test helper: the device's sample apps, a stored grid, and the main screen started on it. */
public class MainScreen {
    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** An added app of the given install type (0 opens at once, -1 asks first). */
    public static AppInfo app(String pkg, String name, int uid, int type) {
        AppInfo info = new AppInfo(pkg, name, uid);
        info.setAppInstallType(type);
        info.setNew(false);
        return info;
    }

    /** The sample apps on the device, and these apps added (stored and in the engine). */
    public static void store(AppInfo... apps) throws Exception {
        backend.BackendServer.start();
        SampleApps.install(context(), SampleApps.START);
        AppListStore.save(context(), Arrays.asList(apps));
        for (AppInfo app : apps) ASM.install(context(), app.getAppPackageName(), app.getUid());
    }

    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainFragment fragment(MainActivity activity) {
        return activity.getMainFragment();
    }

    public static AppNewRecyclerAdapter adapter(MainActivity activity) {
        return MainFragment.getAppAdapter(activity.getMainFragment());
    }

    public static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.app_grid);
    }

    public static View cell(MainActivity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends the main screen's broadcast of this action suffix, then lets the main thread run. */
    public static void send(String suffix, Intent extras) {
        context().sendBroadcast(new Intent(extras).setAction(context().getPackageName() + suffix));
        idle();
    }

    /**
     * Waits until the work a test started has ended, so that none of it lands in the next test: Glide's loads
     * (it shuts down once they end), the app's worker pool and its network client run nothing, and the main
     * thread has nothing left to run (checked in this order, as each hands its answer on to the next).
     */
    public static void awaitWorkDone() throws Exception {
        com.bumptech.glide.Glide.tearDown();
        ThreadPoolExecutor pool = workers();
        java.lang.reflect.Field clientField = OkNetUtil.class.getDeclaredField("client");
        clientField.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) clientField.get(OkNetUtil.getInstance())).dispatcher();
        assertTrue(await(() -> pool.getActiveCount() == 0 && calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle()));
    }

    /** The app's worker pool (TaskRunner's). */
    public static ThreadPoolExecutor workers() throws Exception {
        java.lang.reflect.Field poolField = TaskRunner.class.getDeclaredField("POOL");
        poolField.setAccessible(true);
        return (ThreadPoolExecutor) poolField.get(null);
    }

    /** Polls until the condition holds (worker threads, the back-end's answers), then runs what they posted before; false after 60 s. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            boolean held = condition.getAsBoolean();
            idle();
            if (held) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
