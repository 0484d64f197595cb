/*
 * Robolectric tests for FindActivity's add-app screen, with the sample apps each test installs
 * through SampleApps. They cover the hot, recent and all groups, the empty view, the loading
 * dialog while an app-list cache task is pending, the letter index, and adding by tap: the engine
 * install, the stored list, the main grid and the recent packages. They also cover the race with
 * the upgrade answer, the tip dialog, the VIP entrance, the recent-list rules and adding again
 * after removal. List searches run on worker threads, so waitFor runs the main looper through
 * MainScreen.await. After each test, MainScreen.awaitWorkDone waits for those workers to finish.
 * rows and tap read only rows that are attached on screen.
 */
package com.melletro.muter.platforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melletro.muter.AppItem;
import com.melletro.muter.R;
import com.melletro.muter.SampleApps;
import com.melletro.muter.ServerConfigLoader;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.abi.GameListLoader;
import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ui.MainActivity;
import com.melletro.muter.ui.MainScreen;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.ui.view.IndexView;
import com.galtenor.kxqp.util.OkNetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The add-app screen, as FindActivity shows it on a device with the apps each test installs. */
@RunWith(RobolectricTestRunner.class)
public class AddGameFragmentTest {
    /**
     * The Robolectric application, set again before each test.
     */
    private Context context;

    @After
    public void awaitWorkDone() throws Exception {
        // Workers still running from this test could write lists or preferences into the next one,
        // so the test waits for them to finish.
        MainScreen.awaitWorkDone();
    }

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        // The sandbox, and with it the app's statics, outlives a test: the lists start empty.
        GameListLoader.setSearchListener(null);
        GameListLoader.searchHotGames(context, true);
        GameListLoader.searchCommonGames(context);
    }

    private static FindActivity open(Intent intent) {
        // visible() attaches the window, so the list lays out rows that rows and tap can read.
        return Robolectric.buildActivity(FindActivity.class, intent).setup().visible().get();
    }

    /**
     * Runs the main looper until done holds (the list's searches run on TaskRunner's threads), for up to 60 s,
     * and once more after, for what the workers posted before it held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A timeout fails the test here instead of letting it go on with half-loaded lists.
        assertTrue(MainScreen.await(done));
    }

    /** The texts of the rows on screen: group titles and app labels. */
    private static List<String> rows(FindActivity activity) {
        // Only the list's attached children are read, so rows scrolled off screen are not counted.
        // Group titles are plain TextViews; app rows hold tv_app_name.
        RecyclerView list = activity.findViewById(R.id.add_game_lv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(String.valueOf(row instanceof TextView ? ((TextView) row).getText()
                    : ((TextView) row.findViewById(R.id.tv_app_name)).getText()));
        }
        return texts;
    }

    private static void tap(FindActivity activity, String label) {
        RecyclerView list = activity.findViewById(R.id.add_game_lv);
        // The search runs from the bottom row upward. When a label appears in two groups, such as
        // Notes under recent and under all, the lower copy is tapped.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View name = list.getChildAt(i).findViewById(R.id.tv_app_name);
            if (name != null && label.equals(((TextView) name).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.layout_app_row).performClick();
                return;
            }
        }
        // Fails with the label when no attached row carries it.
        throw new AssertionError(label + " not on screen");
    }

    @Test
    public void listsTheDeviceAppsSortedLessExcludedWithHotAndRecentGroups() throws Exception {
        // Five apps are installed, but Settings appears in no group, so the screen leaves it out.
        SampleApps.install(context, new String[][]{{"com.example.notes", "Notes"}, {"com.tencent.mm", "微信"},
                {"com.example.game2048", "2048"}, {"com.example.calculator", "Calculator"}, {"com.android.settings", "Settings"}});
        // The second recent package is not installed, so it does not show; only Notes appears
        // under the recent title.
        SpM.putString(context, "app_info", "recent_added_packages", "com.example.notes,com.example.gone");
        FindActivity activity = open(new Intent());
        // The groups fill in separately. Nine rows means three titles, one hot app, one recent app
        // and four apps under all.
        waitFor(() -> rows(activity).size() == 9);
        assertEquals(List.of("热门应用", "微信", "最近添加", "Notes", "全部应用", "Calculator", "Notes", "微信", "2048"), rows(activity));
        // The empty view stays hidden once any row exists.
        assertEquals(View.GONE, activity.findViewById(R.id.add_game_no_apk_layout).getVisibility());
    }

    @Test
    public void showsTheEmptyViewWhenNothingIsToAdd() throws Exception {
        FindActivity activity = open(new Intent());
        // With no sample apps installed, the screen ends on the empty view and an adapter with no
        // items.
        waitFor(() -> activity.findViewById(R.id.add_game_no_apk_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.add_game_lv)).getAdapter().getItemCount());
    }

    @Test
    public void showsLoadingWhileTheAppListCacheIsWrittenThenTheList() throws Exception {
        SampleApps.install(context, new String[][]{{"com.example.notes", "Notes"}});
        // The config's appListCheck flag and the declared permission together make the screen
        // check the app-list cache task.
        SpM.putString(context, "global_config", "json", "{\"data\":{\"appListCheck\":1}}");
        PermissionInfo permission = new PermissionInfo();
        permission.name = "com.android.permission.GET_INSTALLED_APPS";
        shadowOf(context.getPackageManager()).addPermissionInfo(permission);
        // A non-empty task id marks a cache write as running, so the loading dialog should show.
        SpM.putString(context, "app_info", "applist_cache_task", "task-1");
        FindActivity activity = open(new Intent());
        waitFor(() -> rows(activity).contains("Notes")); // the searches are done
        // One second of main-looper time lets the screen's timed check of the task run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Clearing the task id marks the write done, so the next timed check closes the dialog.
        SpM.putString(context, "app_info", "applist_cache_task", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(activity).contains("Notes"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void theIndexJumpsToTheFirstAppUnderALetterAndShowsIt() throws Exception {
        String[][] apps = new String[20][];
        // The labels are "App", "Bpp" and so on, up to the one for 'A' plus 19; only index 13, the
        // letter N, becomes "Notes".
        for (int i = 0; i < 20; i++) apps[i] = new String[]{"com.example.app" + i, (char) ('A' + i) + (i == 13 ? "otes" : "pp")};
        SampleApps.install(context, apps);
        FindActivity activity = open(new Intent());
        RecyclerView list = activity.findViewById(R.id.add_game_lv);
        // Twenty apps plus the all-apps title gives 21 items.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        IndexView index = activity.findViewById(R.id.index_view);
        TextView letter = activity.findViewById(R.id.tv_letter);
        // The y position is (15 − 0.5)/28 of the index height: the middle of the 15th slot,
        // counting the first character of the string and then A to N.
        float nY = index.getHeight() * ("\u2605ABCDEFGHIJKLMN".length() - 0.5f) / 28;
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, nY, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The jump scrolls so that Notes, the first app under N, is the top row on screen.
        assertEquals("Notes", rows(activity).get(0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("N", letter.getText().toString());

        // Moving to y=1, in the first slot, scrolls the list back to position 0.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 1, 0));
        // Lifting the finger hides the letter overlay.
        assertEquals(View.GONE, letter.getVisibility());
    }

    @Test
    public void tappingAnAppAddsItToTheMainGridSavesItAsRecentAndCloses() throws Exception {
        SampleApps.install(context, new String[][]{{"com.example.notes", "Notes"}, {"com.example.calculator", "Calculator"}});
        // The main screen is started first, so the add can be checked on its grid.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        FindActivity activity = open(new Intent());
        waitFor(() -> rows(activity).size() == 3);
        tap(activity, "Notes");
        // The second tap comes less than a second after the first, so the screen drops it.
        tap(activity, "Calculator"); // within a second of the first: ignored
        // The main screen is started from a worker's result, so the test waits until an activity
        // start is recorded.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // the one main screen comes back: adds in a row stack no other
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, context.getPackageManager().resolveActivity(started, 0).activityInfo.launchMode);
        assertTrue(activity.isFinishing());
        // Only the first tap reached the engine: Notes is installed and Calculator is not.
        assertTrue(ASM.isInstalled(context, "com.example.notes", 0));
        assertFalse(ASM.isInstalled(context, "com.example.calculator", 0));
        assertEquals(List.of("com.example.notes"), labels(AppListStore.load(context)));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Notes"));
        // The added package is written as the only recent package.
        assertEquals("com.example.notes", SpM.getString(context, "app_info", "recent_added_packages", ""));

        FindActivity again = open(new Intent());
        // Reopened, the screen lists neither Notes nor a recent group, only Calculator under all.
        waitFor(() -> rows(again).equals(List.of("全部应用", "Calculator")));
    }

    @Test
    public void aTapBeforeTheUpgradeAnswerAddsTheAppOnceWhenItComes() throws Exception {
        SampleApps.install(context, new String[][]{{"com.example.notes", "Notes"}});
        GameListLoader.searchHotGames(context, true); // the lists kept from a visit before
        GameListLoader.searchCommonGames(context);
        // The running server is fetched again so that its upgrade route can be held for this test.
        backend.BackendServer server = backend.BackendServer.start();
        CountDownLatch answer = new CountDownLatch(1);
        // A fresh latch is passed as asked because this test does not wait for the request to
        // arrive.
        holdUpgradeAnswer(server, new CountDownLatch(1), answer);
        try {
            // The main screen is the target of the add once the held answer is let through.
            MainActivity main = MainScreen.start().get();
            FindActivity activity = open(new Intent());
            waitFor(() -> rows(activity).contains("Notes"));
            tap(activity, "Notes");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // loading: the add waits for the answer
            assertFalse(ASM.isInstalled(context, "com.example.notes", 0));
            // Letting the answer through should finish the waiting add.
            answer.countDown();
            assertNotesAddedOnce(activity, main);
        } finally {
            // Releasing the latch again in finally keeps a failed test from leaving the server
            // thread blocked. Registering the routes afresh replaces the held upgrade route for
            // later tests.
            answer.countDown();
            backend.AddGameRoutes.register(server);
        }
    }

    @Test
    public void anUpgradeAnswerBeforeTheScreenResumesStillLetsATapAdd() throws Exception {
        SampleApps.install(context, new String[][]{{"com.example.notes", "Notes"}});
        backend.BackendServer server = backend.BackendServer.start();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        holdUpgradeAnswer(server, asked, answer);
        try {
            MainActivity main = MainScreen.start().get();
            // The screen is created and started but not resumed, so the upgrade answer can arrive
            // before it resumes.
            ActivityController<FindActivity> controller = Robolectric.buildActivity(FindActivity.class, new Intent()).create().start();
            assertTrue(asked.await(60, TimeUnit.SECONDS)); // the worker that onCreateView started waits on the answer
            answer.countDown();
            ThreadPoolExecutor workers = MainScreen.workers();
            // Polls for up to 1200 × 50 ms, which is 60 s, until no worker is active. The answer
            // is then fully handled before the resume that follows.
            for (int i = 0; i < 1200 && workers.getActiveCount() > 0; i++) Thread.sleep(50); // the main looper does not run
            FindActivity activity = controller.resume().visible().get();
            waitFor(() -> rows(activity).contains("Notes"));
            tap(activity, "Notes");
            assertNotesAddedOnce(activity, main);
        } finally {
            answer.countDown();
            // Restores the normal routes that holdUpgradeAnswer replaced.
            backend.AddGameRoutes.register(server);
        }
    }

    /** The back-end's upgrade answer waits for answer to open; asked opens when the request comes. */
    private static void holdUpgradeAnswer(backend.BackendServer server, CountDownLatch asked, CountDownLatch answer) {
        // Replaces the server's upgrade route for the rest of the server's life, until the routes
        // are registered again.
        server.route("upgrade/info", body -> {
            asked.countDown();
            // Blocks the server thread until the test opens the latch.
            answer.await();
            return backend.BackendServer.encrypt("{}");
        });
    }

    /** The tap on Notes closed the add screen, and Notes is stored and on the main grid once. */
    private void assertNotesAddedOnce(FindActivity activity, MainActivity main) throws InterruptedException {
        // A finishing add screen means the tap's add went through.
        waitFor(() -> activity.isFinishing());
        assertEquals(List.of("com.example.notes"), labels(AppListStore.load(context)));
        // Counting the Notes texts on the grid proves that the held answer did not add the app
        // twice.
        assertEquals(1, texts(main.getWindow().getDecorView()).stream().filter("Notes"::equals).count());
    }

    /**
     * Despite its name, returns each stored app's package name, in stored order.
     */
    private static List<String> labels(List<AppInfo> apps) {
        List<String> pkgs = new ArrayList<>();
        for (AppInfo app : apps) pkgs.add(app.getAppPackageName());
        return pkgs;
    }

    /**
     * Collects the texts of every TextView under view, depth-first in child order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void anAppWithATipAsksBeforeItIsAdded() throws Exception {
        SampleApps.install(context, new String[][]{{"com.tencent.mm", "WeChat"}});
        // Asks for the server config of this package, which is stored under the package's key in
        // ServerConfigLoader.FILE.
        ServerConfigLoader.onGameAdded(context, "com.tencent.mm");
        waitFor(() -> !SpM.getString(context, ServerConfigLoader.FILE, "com.tencent.mm", "").isEmpty());
        FindActivity activity = open(new Intent());
        // Four rows: the installed app shows in two groups, each with its title.
        waitFor(() -> rows(activity).size() == 4);
        tap(activity, "WeChat");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("再次添加微信", shadowOf(tip).getTitle().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the main looper runs, the tip dialog holds the add until it is answered.
        assertFalse(ASM.isInstalled(context, "com.tencent.mm", 0));
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the tip lets the add go through to the engine.
        waitFor(() -> ASM.isInstalled(context, "com.tencent.mm", 0));
    }

    @Test
    public void theVipEntranceShowsWhenTheDiscountSaysSoAndOpensThePayPage() throws Exception {
        // With no discount stored, the entrance stays hidden.
        assertEquals(View.GONE, open(new Intent()).findViewById(R.id.layout_vip_entrance).getVisibility());
        // The callbacks are empty because the test waits on the stored discount, not on the
        // callbacks.
        PayHelper.queryDiscount(context, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        waitFor(() -> DiscountManager.getDiscount(context) != null);
        FindActivity activity = open(new Intent());
        View entrance = activity.findViewById(R.id.layout_vip_entrance);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        // Tapping the shown entrance opens PayMoreCountsActivity.
        entrance.performClick();
        assertEquals(PayMoreCountsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentAppsAreKeptMostRecentFirstWithoutRepeatsAtMostFour() {
        // The list keeps the newest first, moves a repeat to the front and keeps at most four. a
        // to e gives e,d,c,b, with a dropped, and c again gives c,e,d,b.
        for (String pkg : new String[]{"a", "b", "c", "d", "e", "c"}) AddGameFragment.saveRecentApp(context, pkg);
        assertEquals("c,e,d,b", SpM.getString(context, "app_info", "recent_added_packages", ""));
        AddGameFragment.addedGames.add(new AppItem("hot", "Hot"));
        // A package found in addedGames is not saved, so the list stays unchanged.
        AddGameFragment.saveRecentApp(context, "hot");
        // addedGames is static and lives on across tests, so it is cleared right away.
        AddGameFragment.addedGames.clear();
        assertEquals("c,e,d,b", SpM.getString(context, "app_info", "recent_added_packages", ""));
    }

    @Test
    public void aCopyTakenOffTheGridIsOfferedAndAddedAgain() throws Exception {
        // Stores Notes at the first grid cell before the main screen starts.
        MainScreen.store(MainScreen.app("com.example.notes", "Notes", 0, 0));
        MainActivity main = MainScreen.start().get();
        MainScreen.cell(main, 0).performLongClick();
        // A long press opens a popup; its remove option then opens a dialog whose home-remove
        // choice takes the app off the grid.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_option_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_remove).performClick();
        MainScreen.idle();
        assertTrue(ASM.isInstalled(context, "com.example.notes", 0)); // the engine keeps the copy
        FindActivity activity = open(new Intent());
        waitFor(() -> rows(activity).contains("Notes"));
        tap(activity, "Notes");
        // Tapping Notes again puts it back at grid index 0.
        waitFor(() -> MainScreen.adapter(main).findAppIndex("com.example.notes", 0) == 0);
    }
}
