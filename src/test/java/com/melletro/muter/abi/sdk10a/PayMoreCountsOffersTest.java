/*
 * Robolectric tests that drive PayMoreCountsActivity through its offers: a coupon picked in
 * MyTicketActivity and handed back as an activity result, a free trial granted by the backend,
 * auto-renew management with its cancel, confirm and guide dialogs, the gift icon's routing, and a
 * discount fetched before the screen opens. Each test starts the local backend in setUp. It reuses
 * PayMoreCountsActivityTest's static helpers and its tearDown, so the reset between tests is done
 * the same way in both classes. Preferences written through SpM before a screen opens choose which
 * branch that screen takes.
 */
package com.melletro.muter.abi.sdk10a;

import static com.melletro.muter.abi.sdk10a.PayMoreCountsActivityTest.click;
import static com.melletro.muter.abi.sdk10a.PayMoreCountsActivityTest.open;
import static com.melletro.muter.abi.sdk10a.PayMoreCountsActivityTest.order;
import static com.melletro.muter.abi.sdk10a.PayMoreCountsActivityTest.pay;
import static com.melletro.muter.abi.sdk10a.PayMoreCountsActivityTest.signIn;
import static com.melletro.muter.abi.sdk10a.PayMoreCountsActivityTest.text;
import static com.melletro.muter.abi.sdk10a.PayMoreCountsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.pay.CyclePayManagerActivity;
import com.galtenor.kxqp.pay.DiscountManager;
import com.melletro.muter.LauncherActivity;
import com.melletro.muter.R;
import com.melletro.muter.abi.MyTicketActivity;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.swipe.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The purchase screen's tickets, free trial, auto-renew, gift icon and discount offer. */
@RunWith(RobolectricTestRunner.class)
public class PayMoreCountsOffersTest {
    /**
     * The Robolectric application, set again before each test and used for SpM preferences, string
     * resources and intents.
     */
    Context context;

    @Before
    public void setUp() throws Exception {
        // The backend must be up before any screen opens, because trial, cancel, pay and discount
        // calls all go to it.
        backend.BackendServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Cleanup runs through a fresh PayMoreCountsActivityTest instance, so any reset added
        // there also applies to these tests.
        new PayMoreCountsActivityTest().tearDown();
    }

    /**
     * Returns the newest dialog only while it is an AlertDialog that is still showing, and
     * otherwise null. Callers that click a button on it directly fail with a NullPointerException
     * if no such dialog is up.
     */
    static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void theChosenTicketComesBackFromTheTicketListAndSetsThePrice() throws Exception {
        PayMoreCountsActivity activity = open();
        // The helper picks an order, and before any coupon the price shown for that order is 78.4,
        // which gives the later change a baseline.
        click(order(activity, 1, 0));
        assertEquals("78.4", text(activity, R.id.tv_pay_price));
        click(activity.findViewById(R.id.tv_chosen_ticket));
        // The intent is kept because it both builds the ticket list and identifies the request
        // whose result is fed back later.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTicketActivity.class.getName(), list.getComponent().getClassName());

        MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class, list).setup().get();
        // The ticket list's layout is the first child of the content frame, and the second child
        // of its first row is the view that selects a ticket.
        ViewGroup rows = (ViewGroup) ((ViewGroup) tickets.findViewById(android.R.id.content)).getChildAt(0);
        click(((ViewGroup) rows.getChildAt(0)).getChildAt(1));
        assertTrue(tickets.isFinishing());
        // Robolectric does not pass results between activities by itself, so the ticket list's
        // result intent is handed to the pay screen by hand, matched to the intent that started
        // the list.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, shadowOf(tickets).getResultIntent());
        assertEquals("使用满50减10优惠券", text(activity, R.id.tv_chosen_ticket));
        assertEquals("88", text(activity, R.id.tv_pay_price));

        // a ticket handed to a signed-in user by the main screen ("ticketBean") picks the order it is for
        signIn(context, "1001");
        // The same parcel the list returned is reused, so the extra path gets exactly the ticket
        // chosen above.
        TicketBean ticket = shadowOf(tickets).getResultIntent().getParcelableExtra("ticketBean");
        PayMoreCountsActivity withTicket = open(new Intent(context, PayMoreCountsActivity.class).putExtra("ticketBean", ticket));
        // The price matches the one reached through the list, so the extra and the list lead to
        // the same order and coupon.
        assertEquals("88", text(withTicket, R.id.tv_pay_price));
    }

    @Test
    public void theTrialButtonAsksTheBackendOnceAndItsTrialIsStored() throws Exception {
        // With this flag set the trial button is visible. In the back-press test it is not set,
        // and the button stays GONE there.
        SpM.putBoolean(context, "alipay", "js2_show_free_trial", true);
        PayMoreCountsActivity activity = open();
        View trial = activity.findViewById(R.id.tv_free_trial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        // The trial is checked inactive first, so the assertion after the tap proves that the tap
        // granted it.
        assertFalse(PU.isFreeTrialActive(context));
        click(trial);
        // The backend answer arrives off the main thread, so the main looper runs until the result
        // alert is showing.
        waitFor(() -> alert() != null);
        assertTrue(PU.isFreeTrialActive(context));
        assertEquals(View.GONE, trial.getVisibility());
        // Once the trial is granted, the time line shows the trial end-time title instead of
        // whatever it showed before.
        assertTrue(text(activity, R.id.tv_time).startsWith(context.getString(R.string.try_use_endtime_title)));

        // used: the button does not come again
        PayMoreCountsActivity again = open();
        // A new screen reads the stored trial, so the hidden button does not depend on the old
        // screen's state.
        assertEquals(View.GONE, again.findViewById(R.id.tv_free_trial).getVisibility());
        // FSU sees the stored trial too, so the used trial is refused outside this screen as well.
        assertFalse(com.melletro.muter.free.FSU.getInstance(context).canFreeTrial());
    }

    @Test
    public void backPressOffersTheTrialAfterAnAppWasLaunched() throws Exception {
        // This flag makes a back press offer the trial instead of closing the screen.
        SpM.putBoolean(context, "app_info", "launch_app_success", true);
        PayMoreCountsActivity activity = open();
        // The button stays hidden because the show-trial flag is not set here, so the offer can
        // only come from the back press.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_free_trial).getVisibility());
        activity.onBackPressed();
        AlertDialog offer = alert();
        // The back press left the screen open, with the offer dialog up.
        assertFalse(activity.isFinishing());
        click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        // The toast with this text is the sign that the backend answered the grant.
        waitFor(() -> context.getString(R.string.free_trial_toast_du1).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PU.isFreeTrialActive(context));
    }

    @Test
    public void renewManagementCancelConfirmAndGuideOfAutoRenew() throws Exception {
        // The config refresh is asynchronous, so the test waits until the server's renew-manager
        // flag is stored before opening the screen.
        GlobalConfig.refresh(context);
        waitFor(() -> GlobalConfig.getConfig(context).getData().getCycleRenewMgr() == 1);
        signIn(context, "1001");
        PayMoreCountsActivity activity = open();
        // This order is the one whose manager name and confirm text later carry the price 12.
        click(order(activity, 2, 0));
        RecyclerView rights = activity.findViewById(R.id.vip_right_recycler);
        assertEquals(5, rights.getAdapter().getItemCount());
        // Robolectric gives the RecyclerView no size on its own; without measuring and laying it
        // out, the view holder looked up next would be null.
        rights.measure(0, 0);
        rights.layout(0, 0, 2000, 200);
        // The fifth rights item, at position 4, opens the renew manager.
        click(rights.findViewHolderForAdapterPosition(4).itemView);
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CyclePayManagerActivity.class.getName(), manage.getComponent().getClassName());
        CyclePayManagerActivity manager = Robolectric.buildActivity(CyclePayManagerActivity.class, manage).setup().get();
        assertEquals("连续包月 ￥12", text(manager, R.id.tv_cycle_name));
        // Nothing is signed yet, so the manager reports the off state.
        assertEquals(context.getString(R.string.cycle_state_off), text(manager, R.id.tv_cycle_status));

        // the cancel link asks, then the back-end cancels
        click(activity.findViewById(R.id.tv_cancel_cycle_pay));
        // The cancel link asks through an alert first; only the positive button sends the cancel
        // to the backend.
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> context.getString(R.string.cancel_cycle_done).equals(ShadowToast.getTextOfLatestToast()));

        // paying an auto-renew order: confirmed first (the server's config), then billing answers unpaid
        pay(activity);
        // Paying this order shows the confirm alert before any billing call. Its message is
        // cycle_confirm formatted with the plan name and the price 12.
        AlertDialog confirm = alert();
        assertEquals(context.getString(R.string.cycle_confirm, "连续包月", "12"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> context.getString(R.string.pay_over_exception1).equals(ShadowToast.getTextOfLatestToast()));

        // signed already: the guide instead of a pay
        SpM.putInt(context, "USERINFO", "cycle_payment_status", 1);
        // With cycle_payment_status set to 1, the pay button shows the cycle_guide alert and
        // starts no pay.
        pay(activity);
        assertEquals(context.getString(R.string.cycle_guide),
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void giftIconOpensTheLauncherLoggedOutAndSharingSignedIn() throws Exception {
        // The same intent is used for both opens, so sign-in is the only thing that differs
        // between the two taps.
        Intent intent = new Intent(context, PayMoreCountsActivity.class).putExtra("showShare", true);
        PayMoreCountsActivity activity = open(intent);
        click(activity.findViewById(R.id.iv_gift));
        // Logged out, the gift icon sends the user to LauncherActivity.
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn(context, "1001");
        PayMoreCountsActivity signedIn = open(intent);
        // Signed in, the same tap starts ShareActivity instead.
        click(signedIn.findViewById(R.id.iv_gift));
        assertEquals(com.melletro.muter.ShareActivity.class.getName(),
                shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackendsDiscountShowsItsDialogBannerPriceAndPayLabel() throws Exception {
        // A one-slot array lets the lambda flip a flag that the test can then poll.
        boolean[] answered = new boolean[1];
        // The discount is requested and answered before the screen is built, so the screen finds
        // it stored at creation and shows its dialog at once.
        DiscountManager.request(context, 3, () -> answered[0] = true);
        waitFor(() -> answered[0]);
        // The activity is built directly with visible(), so its window is laid out, which the
        // position checks at the end need.
        PayMoreCountsActivity activity = Robolectric.buildActivity(PayMoreCountsActivity.class).setup().visible().get();
        // Right after setup the newest dialog is the discount dialog, which shows a value of 5.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5", ((TextView) dialog.findViewById(R.id.tv_discount_value)).getText().toString());
        assertEquals("送你一张专属折扣", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Either price is accepted while the screen settles. The discounted 10 is 15 minus the
        // dialog's 5, and it is asserted only after the tap.
        waitFor(() -> "15".equals(text(activity, R.id.tv_pay_price)) || "10".equals(text(activity, R.id.tv_pay_price)));
        click(dialog.findViewById(R.id.go_to_use));
        // The use tap shows a progress layout while the price is worked out; the assertions wait
        // for it to close.
        waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pangolin_intelligent_coupon).getVisibility());
        assertEquals("限时专属优惠", text(activity, R.id.discount_title));
        assertEquals("10", text(activity, R.id.tv_pay_price));
        // The label's saving of 5 matches the drop from 15 to 10.
        assertEquals("立省5元", text(activity, R.id.guide_text));
        // the label stands on screen, at the bar's end before the pay button
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // After 100 ms of main-looper time the bar is laid out. The label's container must start
        // inside the bar and end at or before the pay button's left edge.
        View label = (View) activity.findViewById(R.id.guide_text).getParent();
        assertTrue(label.getLeft() >= 0);
        assertTrue(label.getRight() <= activity.findViewById(R.id.tv_sure_for_pay).getLeft());
    }
}
