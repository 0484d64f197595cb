/*
 * Exercises the main grid's cells through a MainActivity set up by MainScreen helpers, which store
 * apps before start, find cells and adapters, and drain queued work. Each test stores AppInfo
 * records, taps or long-presses a cell, then reads what Robolectric recorded: started intents, the
 * latest toast, dialog or popup, fragments by tag, pinned shortcuts and the stored list. The third
 * argument of app is the space, and -1 as the fourth makes the first tap open a chooser. Taps
 * within 800 ms of the last are ignored, so several tests sleep 850 ms between taps. One test
 * serves an empty discount route from a local BackendServer.
 */
package com.android.app.ui;

import static com.melletro.muter.ui.MainScreen.app;
import static com.melletro.muter.ui.MainScreen.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.melletro.muter.R;
import com.melletro.muter.RecommendApp;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.abi.UserCenterActivity;
import com.melletro.muter.abi.sdk10a.LaunchDialogAnimator;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ui.MainActivity;
import com.melletro.muter.ui.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The main grid's cells: open, the VIP gate, the choosers, long press, the unblock entry, recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class AppNewRecyclerAdapterTest {
    @After
    public void closeLaunchDialog() throws Exception {
        MainScreen.awaitWorkDone();
        // LaunchDialogAnimator is a shared instance, so a dialog left showing would carry over
        // into the next test.
        LaunchDialogAnimator.getInstance().dismissDialog();
    }

    private static Intent nextStarted() {
        // Reads from the application context, where cell taps start their activities; each call
        // takes one started intent off the recorded queue.
        return shadowOf(context()).getNextStartedActivity();
    }

    /** Taps a row of the latest choose-list dialog. */
    private static void choose(int row) {
        // Rows are the children of ll_choose_items in order, so row 0 is the first choice; idling
        // afterwards lets the work the choice posted run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LinearLayout) dialog.findViewById(R.id.ll_choose_items)).getChildAt(row).performClick();
        MainScreen.idle();
    }

    @Test
    public void tapOpensACopyOfTheFirstSpaceByItsLaunchIntentOnce() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        MainActivity activity = MainScreen.start().get();
        MainScreen.cell(activity, 0).performClick();
        // A plain copy in space 0 is started by its launch intent, and the launch dialog is shown.
        assertEquals("com.example.notes", nextStarted().getComponent().getPackageName());
        assertTrue(LaunchDialogAnimator.getInstance().isShowing());
        LaunchDialogAnimator.getInstance().dismissDialog();
        MainScreen.cell(activity, 0).performClick(); // within 800 ms
        assertNull(nextStarted());
    }

    @Test
    public void waitingOrInstallingAppsAndARunningLaunchDoNotOpen() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        MainActivity activity = MainScreen.start().get();
        AppInfo notes = MainScreen.adapter(activity).getAppList().get(0);
        // Value 1 gives the waiting_app toast and 2 the toast_adv_animation one; the sleeps keep
        // each tap clear of the 800 ms guard.
        notes.setWaitInstall(1);
        MainScreen.cell(activity, 0).performClick();
        assertEquals(context().getString(R.string.waiting_app), ShadowToast.getTextOfLatestToast());
        Thread.sleep(850);
        notes.setWaitInstall(2);
        MainScreen.cell(activity, 0).performClick();
        assertEquals(context().getString(R.string.toast_adv_animation), ShadowToast.getTextOfLatestToast());
        Thread.sleep(850);
        notes.setWaitInstall(0);
        LaunchDialogAnimator.getInstance().start(MainScreen.cell(activity, 0)); // LaunchGuard: a launch runs
        MainScreen.cell(activity, 0).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void aCopyInSpaceOneWithoutVipIsNotOpenedTheDiscountOrderIsOfferedAndBillingAnswersUnpaid() throws Exception {
        // Space 1 needs VIP: without it the tap opens the PayOrderDirectDialog instead of the app,
        // and its pay button ends in the pay_over_exception1 toast with nothing started.
        MainScreen.store(app("com.example.notes", "Notes", 1, 0));
        MainActivity activity = MainScreen.start().get();
        MainScreen.cell(activity, 0).performClick();
        assertTrue(MainScreen.await(() -> activity.getSupportFragmentManager().findFragmentByTag("PayOrderDirectDialog") != null));
        activity.getSupportFragmentManager().findFragmentByTag("PayOrderDirectDialog").getView()
                .findViewById(R.id.tv_direct_pay).performClick();
        assertTrue(MainScreen.await(() -> context().getString(R.string.pay_over_exception1).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(nextStarted());
    }

    @Test
    public void withoutADiscountTheVipDialogsTrialHasNoAdFillAndItsPayButtonOpensThePurchaseScreen() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 1, 0));
        // Turns on the free-trial button of the VIP dialog.
        SpM.putBoolean(context(), "alipay", "js2_show_free_trial", true);
        backend.BackendServer server = backend.BackendServer.start();
        server.route("pay/discount", body -> ""); // the back-end offers no discount
        try {
            MainActivity activity = MainScreen.start().get();
            ShadowDialog.reset();
            MainScreen.cell(activity, 0).performClick();
            assertTrue(MainScreen.await(() -> ShadowDialog.getLatestDialog() != null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.tv_vip_left).performClick(); // the free trial plays a reward video
            MainScreen.idle();
            // With no ad to fill the reward video, the trial ends in the network_error toast and
            // the app is not opened.
            assertEquals(context().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());

            Thread.sleep(850);
            MainScreen.cell(activity, 0).performClick();
            // A new tap after the guard opens a fresh VIP dialog; its right button leads to
            // PayMoreCountsActivity.
            assertTrue(MainScreen.await(() -> ShadowDialog.getLatestDialog() != dialog));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_vip_right).performClick();
            assertEquals(PayMoreCountsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Re-registers the PayRoutes handlers on the server, in finally so it also happens
            // when an assertion fails.
            backend.PayRoutes.register(server);
        }
    }

    @Test
    public void aVipOpensACopyInSpaceOne() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 1, 0));
        // A VIP close time 30 days ahead, in seconds, together with VIP level 2, lets the space 1
        // copy open.
        SpM.putInt(context(), "USERINFO", "vip_close_time", (int) (System.currentTimeMillis() / 1000) + 30 * 86400);
        com.melletro.muter.abi.UserPrefs.getInstance().setVipLevel(context(), 2);
        MainActivity activity = MainScreen.start().get();
        MainScreen.cell(activity, 0).performClick();
        assertEquals("com.example.notes", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void mirrorChooserKeepsTheTypeAndItsChoiceOneOpensTheMirrorMaker() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, -1));
        // Global config with mirror set to 1 makes the chooser offer the mirror choice as row 1.
        SpM.putString(context(), "global_config", "json", "{\"data\":{\"mirror\":1}}");
        MainActivity activity = MainScreen.start().get();
        MainScreen.cell(activity, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_close).performClick(); // the install type stays open
        choose(1);
        assertEquals(MirrorProducerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The mirror choice stores install type 1 on the app.
        assertEquals(1, AppListStore.load(context()).get(0).getAppInstallType());
    }

    @Test
    public void installTypeChooserOfWeChatStartsTheAddFlowOnChoiceTwo() throws Exception {
        MainScreen.store(app("com.tencent.mm", "WeChat", 0, -1));
        // With this flag set, a tap on the app with no install type shows a chooser whose row 2
        // starts FindActivity.
        SpM.putBoolean(context(), "app_info", "wechat_dialog_for_cloud_", true);
        MainActivity activity = MainScreen.start().get();
        MainScreen.cell(activity, 0).performClick();
        choose(2);
        assertEquals("com.melletro.muter.platforms.FindActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SpM.getBoolean(context(), "app_info", "wechat_dialog_for_cloud_0", false)); // asked once per space
    }

    @Test
    public void longPressOptionsAddAShortcutOrRemoveTheApp() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0), app("com.example.browser", "Browser", 0, 0));
        MainActivity activity = MainScreen.start().get();
        // A long press opens a popup of options; the first round pins a home-screen shortcut, the
        // second removes the app.
        MainScreen.cell(activity, 0).performLongClick();
        PopupWindow popup = shadowOf(context()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_option_home).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_add).performClick();
        assertEquals(1, context().getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        MainScreen.cell(activity, 0).performLongClick();
        shadowOf(context()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_option_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_remove).performClick();
        // Idling lets the removal finish before the adapter and the stored list are checked; only
        // the second app is left.
        MainScreen.idle();
        assertEquals(1, MainScreen.adapter(activity).getAppCount());
        assertEquals("com.example.browser", AppListStore.load(context()).get(0).getAppPackageName());
    }

    @Test
    public void unblockEntrySignsInOrOffersToContinueWithin29Minutes() throws Exception {
        // This package name acts as the unblock entry: a tap opens accountUnblockDialog instead of
        // starting an app.
        AppInfo unblock = app("com.mm.tencent.unblock", "Unblock", 0, 0);
        MainScreen.store(unblock);
        MainActivity activity = MainScreen.start().get();
        MainScreen.cell(activity, 0).performClick();
        MainScreen.idle();
        activity.getSupportFragmentManager().findFragmentByTag("accountUnblockDialog").getView()
                .findViewById(R.id.tv_unblock_login).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the sign-in started an unblock just now: a second one offers to continue it
        Thread.sleep(850);
        MainScreen.cell(activity, 0).performClick();
        MainScreen.idle();
        activity.getSupportFragmentManager().findFragmentByTag("accountUnblockDialog").getView()
                .findViewById(R.id.tv_unblock_login).performClick();
        // Row 0 continues the unblock already started: nothing new is started and the dialog is
        // gone.
        choose(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("accountUnblockDialog"));
    }

    @Test
    public void tapOnARecommendedAppAddsItOrToastsWhenThePhoneLacksIt() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        MainActivity activity = MainScreen.start().get();
        AppNewRecyclerAdapter adapter = MainScreen.adapter(activity);
        // The first recommended item follows the stored apps as cell 1; tapping it adds that
        // package to space 0 at index 1 and installs it.
        assertEquals("com.tencent.mm", adapter.getExtraItems().get(0).packageName);
        MainScreen.cell(activity, 1).performClick();
        MainScreen.idle();
        assertEquals(1, adapter.findAppIndex("com.tencent.mm", 0));
        assertTrue(ASM.isInstalled(context(), "com.tencent.mm", 0));

        // A recommendation for a package the phone lacks shows the uninstall toast and leaves the
        // count at two.
        adapter.setExtraItems(Collections.singletonList(new RecommendApp("com.example.absent", "Absent")));
        MainScreen.idle();
        MainScreen.cell(activity, 2).performClick();
        assertEquals(context().getString(R.string.uninstall), ShadowToast.getTextOfLatestToast());
        assertEquals(2, adapter.getAppCount());
    }

    @Test
    public void removingAnAppThePhoneLostOnItsFirstOpenTakesItOffTheGrid() throws Exception {
        // An app never opened (-1) whose package is not on the phone: choosing a normal copy asks
        // to remove it, and confirming empties both the grid and the store.
        MainScreen.store(app("com.example.gone", "Gone", 0, -1));
        SpM.putString(context(), "global_config", "json", "{\"data\":{\"mirror\":1}}");
        MainActivity activity = MainScreen.start().get();
        MainScreen.cell(activity, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_close).performClick();
        choose(0); // a normal copy: the grid reloads while the phone is asked for the app
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        MainScreen.idle();
        assertEquals(0, MainScreen.adapter(activity).getAppCount());
        assertTrue(AppListStore.load(context()).isEmpty());
    }
}
