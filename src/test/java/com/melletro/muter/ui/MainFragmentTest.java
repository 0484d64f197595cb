/*
 * Exercises the main screen through real MainActivity starts under Robolectric. It covers the
 * grid's contents and item types, drag reordering, the VIP expiry dialogs, tickets the back-end
 * offers, the first-start prompt, recommendations, the mine and cloud entries and shortcut
 * launches. Most tests start the activity twice or wait on back-end answers with MainScreen.await.
 * Anything that must outlive a restart is checked on a second activity built after the first is
 * destroyed. The @After hook drains worker, network and main-thread work so that dialogs and
 * toasts from one test don't show up in the next.
 */
package com.melletro.muter.ui;

import static com.melletro.muter.ui.MainScreen.app;
import static com.melletro.muter.ui.MainScreen.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.ui.AppNewRecyclerAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melletro.muter.R;
import com.melletro.muter.abi.AddToHomeDialog;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.abi.MyTicketActivity;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.abi.UserCenterActivity;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.common.SpM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: the grid, the drag, the renewal dialogs, the ticket and prompt callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    @After
    public void awaitWorkDone() throws Exception {
        MainScreen.awaitWorkDone();
    }

    /**
     * Reads a TextView's text, either in a grid cell or in a dialog's decor view.
     */
    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsAppsOfTwoSpacesThenRecommendedThenPaddingAndKeepsThemOverARestart() throws Exception {
        // Calculator is stored with uid 1, and its cell labels that space 空间2, one above the uid.
        MainScreen.store(app("com.example.notes", "Notes", 0, 0), app("com.example.calculator", "Calculator", 1, 0));
        ActivityController<MainActivity> first = MainScreen.start();
        MainActivity activity = first.get();
        AppNewRecyclerAdapter adapter = MainScreen.adapter(activity);
        // Four items: the two apps, WeChat as a recommendation (type 1) and one padding cell (type
        // 3).
        assertEquals(4, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2)); // WeChat: on the device, not in the first space
        assertEquals(3, adapter.getItemViewType(3));
        assertEquals("Calculator", text(MainScreen.cell(activity, 1), R.id.tv_app_name));
        assertEquals("空间2", text(MainScreen.cell(activity, 1), R.id.tv_app_space));
        assertEquals("WeChat", text(MainScreen.cell(activity, 2), R.id.tv_app_name));
        assertNotNull(((android.widget.ImageView) MainScreen.cell(activity, 0).findViewById(R.id.iv_app_icon)).getDrawable());
        // The first activity is fully torn down, so the second start has to read the grid back
        // from the store.
        first.pause().stop().destroy();

        MainActivity again = MainScreen.start().get();
        assertEquals("Notes", text(MainScreen.cell(again, 0), R.id.tv_app_name));
        assertEquals("空间2", text(MainScreen.cell(again, 1), R.id.tv_app_space));
    }

    @Test
    public void dragMovesACellAndTheOrderSurvivesARestart() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0), app("com.example.browser", "Browser", 0, 0));
        ActivityController<MainActivity> first = MainScreen.start();
        MainActivity activity = first.get();
        RecyclerView grid = MainScreen.grid(activity);
        // The drag callback is built on the fragment directly, so onMove's answer can be checked
        // without a real touch.
        MainFragment.DragCallback drag = new MainFragment.DragCallback(activity.getMainFragment());
        RecyclerView.ViewHolder notes = grid.findViewHolderForAdapterPosition(0);
        // Position 3 comes after the two apps and the recommended WeChat, so it is a padding cell,
        // as in the grid test.
        RecyclerView.ViewHolder placeholder = grid.findViewHolderForAdapterPosition(3);
        assertEquals(0, drag.getMovementFlags(grid, placeholder)); // only app cells move
        // Moving onto another app cell is accepted and swaps them, as the restart shows; moving
        // onto the padding is refused.
        assertTrue(drag.onMove(grid, notes, grid.findViewHolderForAdapterPosition(1)));
        assertFalse(drag.onMove(grid, notes, placeholder));
        first.pause().stop().destroy();

        MainActivity again = MainScreen.start().get();
        assertEquals("Browser", text(MainScreen.cell(again, 0), R.id.tv_app_name));
        assertEquals("Notes", text(MainScreen.cell(again, 1), R.id.tv_app_name));
    }

    @Test
    public void expiredVipDialogRenewsOnTheRightButton() throws Exception {
        MainScreen.store();
        // A close time one minute in the past, with no VIP level set, brings up the vip_expired
        // dialog at start.
        SpM.putInt(context(), "USERINFO", "vip_close_time", (int) (System.currentTimeMillis() / 1000) - 60);
        MainActivity activity = MainScreen.start().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.vip_expired), text(dialog.getWindow().getDecorView(), R.id.tv_dialog_message));
        dialog.findViewById(R.id.tv_dialog_right).performClick();
        assertFalse(dialog.isShowing());
        // The right button closes the dialog and opens PayMoreCountsActivity to renew.
        assertEquals(PayMoreCountsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiringVipDialogCountsTheDaysAndClosesOnTheLeftButton() throws Exception {
        MainScreen.store();
        // 86460 s left shows as 2 in vip_expiring, so the part of a day past the first counts as a
        // whole day.
        SpM.putInt(context(), "USERINFO", "vip_close_time", (int) (System.currentTimeMillis() / 1000) + 86400 + 60);
        UserPrefs.getInstance().setVipLevel(context(), 2);
        MainActivity activity = MainScreen.start().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.vip_expiring, 2), text(dialog.getWindow().getDecorView(), R.id.tv_dialog_message));
        dialog.findViewById(R.id.tv_dialog_left).performClick();
        assertFalse(dialog.isShowing());
        // The left button only closes the dialog: no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A signed-in user (the back-end keeps each user's tickets) is offered the first usable ticket not offered yet; using it goes to MainFragment.TicketPayCallback. */
    private MainActivity useOfferedTicket(String user, String... offeredBefore) throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        // commit rather than apply, so the signed-in user is on disk before the screen starts and
        // asks for tickets.
        context().getSharedPreferences("USERINFO", 0).edit().putBoolean("user_status", true).putString("user_id", user).commit();
        // Each listed id is marked as already offered, so the next usable ticket is offered
        // instead.
        for (String id : offeredBefore) SpM.putBoolean(context(), "ticket_offer", "shown_" + id, true);
        MainActivity activity = MainScreen.start().get();
        // The offer depends on the back-end's answer off the main thread, so the test polls until
        // the dialog is showing.
        assertTrue(MainScreen.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        // The right button uses the ticket; idling then runs whatever the callback posted.
        MainScreen.idle();
        return activity;
    }

    @Test
    public void aDiscountTicketOpensThePurchaseScreenWithIt() throws Exception {
        // User 4241 with nothing offered before gets ticket 7, passed on as the ticketBean extra.
        Intent next = shadowOf(useOfferedTicket("4241")).getNextStartedActivity();
        assertEquals(PayMoreCountsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", ((TicketBean) next.getParcelableExtra("ticketBean")).getId());
    }

    @Test
    public void anExperienceTicketOpensTheTicketListForANonVip() throws Exception {
        // With 7 and 8 already offered, user 4242 gets an experience ticket, and without VIP it
        // leads to the ticket list.
        Intent next = shadowOf(useOfferedTicket("4242", "7", "8")).getNextStartedActivity();
        assertEquals(MyTicketActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anExperienceTicketIsSpentForAVip() throws Exception {
        // Thirty days of level-2 VIP make the same kind of ticket be spent at once: a ticket_used
        // toast and no screen opened.
        SpM.putInt(context(), "USERINFO", "vip_close_time", (int) (System.currentTimeMillis() / 1000) + 30 * 86400);
        UserPrefs.getInstance().setVipLevel(context(), 2);
        MainActivity activity = useOfferedTicket("4243", "7", "8");
        assertTrue(MainScreen.await(() -> context().getString(R.string.ticket_used).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartPromptOpensTheAddScreenOrLeavesTheHint() throws Exception {
        MainScreen.store();
        MainActivity activity = MainScreen.start().get();
        View hint = activity.findViewById(R.id.tv_hint);
        // The hint stays hidden while the first-start prompt is up.
        assertEquals(View.GONE, hint.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        // The prompt's right button opens the add screen, named by class name.
        assertEquals("com.melletro.muter.platforms.FindActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // declined: the hint shows instead
        new MainFragment.AddPromptCallback(activity.getMainFragment(), activity).onCancel();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // once only
        ShadowDialog.reset();
        // A second start shows no prompt, so the first start must have recorded that it was shown.
        MainScreen.start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recommendationsSwitchedOnAreKeptOnceTheServerHasThem() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0));
        SpM.putBoolean(context(), "sundry_config", "recommend_enabled", false);
        MainActivity activity = MainScreen.start().get();
        // With recommendations off at start, the extra items stay empty.
        assertTrue(MainScreen.adapter(activity).getExtraItems().isEmpty());
        MainScreen.send(".action.switch.button", new Intent().putExtra("behavior", 4));
        // Behavior 4 turns them on; the flag is polled for because it is set once the back-end has
        // answered.
        assertTrue(MainScreen.await(() -> SpM.getBoolean(context(), "sundry_config", "recommend_enabled", false)));
        assertEquals("com.tencent.mm", MainScreen.adapter(activity).getExtraItems().get(0).packageName);
        // Recommendations are extra items, not stored apps: the stored list keeps its one app.
        assertEquals(1, AppListStore.load(context()).size());
    }

    @Test
    public void theMineEntryOpensTheUserCentre() throws Exception {
        MainScreen.store();
        MainActivity activity = MainScreen.start().get();
        activity.findViewById(R.id.tv_mine).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCloudEntryOpensTheSheetOfANewCloudPhoneAndMarksTheCloudTabEntered() throws Exception {
        MainScreen.store();
        SpM.putBoolean(context(), "app_info", "wechat_dialog_for_cloud_", true); // the cloud switch
        MainActivity activity = MainScreen.start().get();
        activity.findViewById(R.id.tv_cloud).performClick();
        // The sheet opens only after a back-end round trip, hence the polling.
        assertTrue(MainScreen.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(3, ((RecyclerView) sheet.findViewById(R.id.rv_subscription_options)).getAdapter().getItemCount());
        assertEquals("订购云手机1", text(sheet.getWindow().getDecorView(), R.id.tv_my_cloud_phone_order));
        // The read defaults to true, so false shows that the click recorded entering the cloud
        // tab.
        assertFalse(SpM.getBoolean(context(), "cloud_phone", "first_enter_cloud_tab", true));
    }

    @Test
    public void aShortcutOpensItsCopyFromAColdStartAndACopyOfSpaceOneAsksForVip() throws Exception {
        MainScreen.store(app("com.example.notes", "Notes", 0, 0), app("com.example.notes", "Notes", 1, 0));
        Intent shortcut = new Intent(context().getPackageName() + AddToHomeDialog.ACTION_SHORTCUT).putExtra("appPkgName", "com.example.notes");
        // Each build is a cold start with the shortcut as its launch intent, so the shortcut is
        // handled when the activity is created; the user extra picks the copy.
        Robolectric.buildActivity(MainActivity.class, new Intent(shortcut).putExtra("user", 0)).setup();
        assertEquals("com.example.notes", shadowOf(context()).getNextStartedActivity().getComponent().getPackageName());
        Robolectric.buildActivity(MainActivity.class, new Intent(shortcut).putExtra("user", 1)).setup();
        // The space-1 copy asks for VIP through PayMoreCountsActivity, as launching it from the
        // grid does.
        assertEquals(PayMoreCountsActivity.class.getName(), shadowOf(context()).getNextStartedActivity().getComponent().getClassName());
    }
}
