/*
 * Drives the main screen's broadcast receiver end to end. Each test seeds the stored grid and the
 * engine through MainScreen.store and starts MainActivity. It then sends broadcasts whose action
 * is the package name plus a suffix, and checks the grid adapter, the stored list, the engine,
 * views, toasts or started activities. MainScreen.send idles the main looper after each broadcast,
 * so every assertion sees the handler's work done. The @After hook waits out worker threads,
 * network calls and queued messages so that none of them leaks into the next test.
 */
package com.melletro.muter.ui;

import static com.melletro.muter.ui.MainScreen.app;
import static com.melletro.muter.ui.MainScreen.context;
import static com.melletro.muter.ui.MainScreen.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.app.ui.AppNewRecyclerAdapter;
import com.melletro.muter.AppListManager;
import com.melletro.muter.GameInfo;
import com.melletro.muter.R;
import com.melletro.muter.abi.AddAppRecorder;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.abi.IconAnimation;
import com.melletro.muter.abi.RecommManager;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.common.SpM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** MainFragmentReceiver, the main screen's receiver: each action does what its branch says. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentReceiverTest {
    @After
    public void awaitWorkDone() throws Exception {
        MainScreen.awaitWorkDone();
    }

    /**
     * Broadcasts on AppListManager.actionUpdate carry their sub-action as the int extra type;
     * which other extras are read depends on it.
     */
    private static Intent update(int type) {
        return new Intent().putExtra("type", type);
    }

    @Test
    public void updateAddsAndRemovesAppsInGridStoreAndEngine() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        MainActivity activity = MainScreen.start().get();
        // Adding a game for user 1 puts it after Notes at index 1, installs it in the engine for
        // space 1 and creates its data folder.
        send(AppListManager.actionUpdate, update(AppListManager.typeAddGame).putExtra("appPkgName", "com.example.browser")
                .putExtra("game", new GameInfo("com.example.browser", "Browser", 1)));
        assertEquals(1, MainScreen.adapter(activity).findAppIndex("com.example.browser", 1));
        assertTrue(ASM.isInstalled(context(), "com.example.browser", 1));
        // the add is recorded: the copy's data folder
        assertTrue(new File(AddAppRecorder.getInstance(context()).getPath(1, "com.example.browser")).isDirectory());

        // Removing reads the extras pkg and user, unlike adding, which reads appPkgName; the
        // removal reaches the stored list, the engine and the adapter.
        send(AppListManager.actionUpdate, update(AppListManager.typeRemove).putExtra("pkg", "com.example.notes").putExtra("user", 0));
        List<AppInfo> stored = AppListStore.load(context());
        assertEquals(1, stored.size());
        assertEquals("com.example.browser", stored.get(0).getAppPackageName());
        assertFalse(ASM.isInstalled(context(), "com.example.notes", 0));
        assertEquals(1, MainScreen.adapter(activity).getAppCount());
    }

    @Test
    public void refreshReloadsShrinksInstallsAnApkAndLoadsRecommendations() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        MainActivity activity = MainScreen.start().get();
        AppNewRecyclerAdapter adapter = MainScreen.adapter(activity);
        // The stored list changes behind the running screen, so a count of two shows that
        // refreshtype 1 reloaded the grid from the store.
        AppListStore.save(context(), java.util.Arrays.asList(app("com.example.notes", "Notes", 0, 0), app("com.example.calculator", "Calc", 2, 0)));
        send(AppListManager.actionUpdate, update(AppListManager.typeRefresh).putExtra("refreshtype", 1));
        assertEquals(2, adapter.getAppCount());

        // refreshtype 13 sets the adapter's shrink-folder flag and also persists it in
        // sundry_config.
        send(AppListManager.actionUpdate, update(AppListManager.typeRefresh).putExtra("refreshtype", 13));
        assertTrue(adapter.needShrinkFolder);
        assertTrue(SpM.getBoolean(context(), "sundry_config", "show_shrink_folder_icon", false));

        // apkPath: message 8 installs the package into the first space
        send(AppListManager.actionUpdate, update(AppListManager.typeRefresh).putExtra("apkPath", "/sdcard/browser.apk")
                .putExtra("pkg", "com.example.browser").putExtra("refreshRecomm", true));
        // Index 2 is after the two reloaded apps. The same broadcast also leaves the icon
        // animation stopped and WeChat first among the recommended extra items.
        assertEquals(2, adapter.findAppIndex("com.example.browser", 0));
        assertFalse(IconAnimation.getInstance().isPlaying());
        assertEquals("com.tencent.mm", adapter.getExtraItems().get(0).packageName);
    }

    @Test
    public void downloadProgressAndErrorMarkTheAppsCell() throws Exception {
        AppInfo game = app("com.example.notes", "Notes", 0, 0);
        game.setGameId("g1");
        MainScreen.store(game);
        MainActivity activity = MainScreen.start().get();
        AppInfo shown = MainScreen.adapter(activity).getAppList().get(0);
        // Progress finds its cell by gameid, which is why the game got g1 before it was stored.
        send("com.galtenor.kxqp.downloadcomponent.progress", new Intent().putExtra("gameid", "g1").putExtra("progress", 40));
        assertEquals(1, shown.getWaitInstall());
        // At 40 the app is marked as waiting to install and its cell is drawn at half opacity.
        assertEquals(0.5f, MainScreen.cell(activity, 0).getAlpha(), 0f);
        send("com.galtenor.kxqp.downloadcomponent.error", new Intent().putExtra("gameid", "g1"));
        // An error for the same gameid clears the waiting mark and toasts download_failed.
        assertEquals(0, shown.getWaitInstall());
        assertEquals(context().getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchButtonBehaviours() throws Exception {
        MainScreen.store();
        MainActivity activity = MainScreen.start().get();
        // The extra behavior selects the branch; here behavior 1 with uid -2 swaps the add button
        // and the grid for the popup container.
        send(".action.switch.button", new Intent().putExtra("behavior", 1).putExtra("uid", -2));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.grid_frame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_container).getVisibility());

        View addPriv = activity.findViewById(R.id.tv_add_priv);
        // Behavior 2 gives the add-private view whatever visibility the extra carries, first
        // VISIBLE and then GONE.
        send(".action.switch.button", new Intent().putExtra("behavior", 2).putExtra("view_gone_visible", View.VISIBLE));
        assertEquals(View.VISIBLE, addPriv.getVisibility());
        send(".action.switch.button", new Intent().putExtra("behavior", 2).putExtra("view_gone_visible", View.GONE));
        // priv_count is committed synchronously before behavior 3 is sent, so the handler reads 1.
        // It then sets needAddPriv and shows the hidden view again.
        context().getSharedPreferences("USERINFO", 0).edit().putInt("priv_count", 1).commit();
        send(".action.switch.button", new Intent().putExtra("behavior", 3));
        assertTrue(MainScreen.adapter(activity).needAddPriv);
        assertEquals(View.VISIBLE, addPriv.getVisibility());
    }

    @Test
    public void adsThatDoNotFillAreAskedForThreeTimesMore() throws Exception {
        MainScreen.store();
        MainScreen.start();
        String action = context().getPackageName() + ".action.refresh_all_ad";
        // Six 400 ms steps give 2.4 s of main-looper time. Within that time the start's request
        // and its retries are counted, and a fourth retry would make the total 5.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // Robolectric records every broadcast sent through the context, so the filter keeps only
        // the ad-refresh ones.
        long asks = shadowOf(context()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).count();
        assertEquals(4, asks); // the start's, then three retries of message 69
    }

    @Test
    public void cloudCheckRefreshAndAddedListActions() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        MainActivity activity = MainScreen.start().get();
        // The cloud switch is turned on after the screen has started, so the visible tv_cloud
        // follows the broadcast.
        SpM.putBoolean(context(), "app_info", "wechat_dialog_for_cloud_", true);
        send(".action.check.cloud.show", new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cloud).getVisibility());

        // refresh.app reloads, except while recommended apps are being added
        AppListStore.save(context(), java.util.Arrays.asList(app("com.example.notes", "Notes", 0, 0), app("com.example.calculator", "Calc", 0, 0)));
        // While WeChat is pending as a recommended add, refresh.app leaves the grid at one app
        // even though the store now holds two.
        RecommManager.pendingList.add("com.tencent.mm");
        send(".action.refresh.app", new Intent());
        assertEquals(1, MainScreen.adapter(activity).getAppCount());
        // addList.done with from 1 and the pending package empties the pending list, after which
        // the same refresh loads both stored apps.
        send(".b64.action.addList.done", new Intent().putExtra("from", 1).putExtra("pkg", "com.tencent.mm"));
        assertTrue(RecommManager.pendingList.isEmpty());
        send(".action.refresh.app", new Intent());
        assertEquals(2, MainScreen.adapter(activity).getAppCount());
    }

    @Test
    public void stopAnimationAndLocalWeChatAndItsUnblockEntry() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        MainActivity activity = MainScreen.start().get();
        // The animation is marked playing by hand, so stop.animation has something to stop.
        IconAnimation.getInstance().setPlaying(true);
        send(".b64.action.stop.animation", new Intent());
        assertFalse(IconAnimation.getInstance().isPlaying());

        // With first_launch_app_type 1, add.local.app puts WeChat at index 1 and resets the type
        // to 0.
        SpM.putInt(context(), "app_info", "first_launch_app_type", 1);
        send(".action.add.local.app", new Intent());
        assertEquals(0, SpM.getInt(context(), "app_info", "first_launch_app_type", -1));
        AppNewRecyclerAdapter adapter = MainScreen.adapter(activity);
        assertEquals(1, adapter.findAppIndex("com.tencent.mm", 0));

        send(".action.show.unblock_icon", new Intent());
        // The unblock entry goes in after WeChat, at index 2.
        assertEquals(2, adapter.findAppIndex("com.mm.tencent.unblock", 0));
        send(".action.launch_app.success", new Intent());
        // Three is Notes, WeChat and the unblock entry: launch_app.success adds no second one.
        assertEquals(3, adapter.getAppCount()); // once only
    }

    @Test
    public void launchOfACopyInASpaceAboveZeroNeedsVip() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0), app("com.example.notes", "Notes", 1, 0));
        MainScreen.start();
        // Launching the space-1 copy without VIP opens PayMoreCountsActivity.
        send(AppListManager.actionUpdate, update(AppListManager.typeLaunch).putExtra("appPkgName", "com.example.notes").putExtra("user", 1));
        Intent next = shadowOf(context()).getNextStartedActivity();
        assertEquals(PayMoreCountsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(context()).getNextStartedActivity()); // the copy stays closed

        // The space-0 copy needs no VIP, so the app's own activity is started.
        send(AppListManager.actionUpdate, update(AppListManager.typeLaunch).putExtra("appPkgName", "com.example.notes").putExtra("user", 0));
        assertEquals("com.example.notes", shadowOf(context()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void cloudModeLeavesAnAppOfASecondCopyToTheCloudPhone() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0), app("com.example.calculator", "Calc", 0, 0));
        // The cloud switch is off while the screen starts and is turned on only afterwards.
        SpM.putBoolean(context(), "app_info", "wechat_dialog_for_cloud_", false);
        MainActivity activity = MainScreen.start().get();
        SpM.putBoolean(context(), "app_info", "wechat_dialog_for_cloud_", true);
        SpM.putInt(context(), "app_info", "first_launch_app_type", 1);
        // With the switch on and launch type 1, adding WeChat shows tv_cloud and keeps the grid at
        // the two stored apps. It also stores wechat_dialog_for_cloud_0, the switch key followed
        // by 0.
        send(AppListManager.actionUpdate, update(AppListManager.typeAddGame).putExtra("appPkgName", "com.tencent.mm")
                .putExtra("game", new GameInfo("com.tencent.mm", "WeChat", 0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cloud).getVisibility());
        assertEquals(2, MainScreen.adapter(activity).getAppCount());
        assertTrue(SpM.getBoolean(context(), "app_info", "wechat_dialog_for_cloud_0", false));
    }

    @Test
    public void aReloadKeepsTheStateOfADownloadingCell() throws Exception {
        AppInfo game = app("com.example.notes", "Notes", 0, 0);
        game.setGameId("g1");
        MainScreen.store(game);
        MainActivity activity = MainScreen.start().get();
        // The cell is put in the downloading state and then the grid reloads from the store. The
        // click still toasts waiting_app, so the state carried over onto the reloaded cell.
        send("com.galtenor.kxqp.downloadcomponent.progress", new Intent().putExtra("gameid", "g1").putExtra("progress", 40));
        send(".action.refresh.app", new Intent());
        MainScreen.cell(activity, 0).performClick();
        assertEquals(context().getString(R.string.waiting_app), ShadowToast.getTextOfLatestToast());
    }
}
