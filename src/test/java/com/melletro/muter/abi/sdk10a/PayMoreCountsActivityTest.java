/*
 * Drives the VIP purchase screen under Robolectric against the back-end server that setUp starts,
 * checking its goods, price choices, pay outcomes, VIP state and links. Helpers open the screen
 * and wait until goods and tickets have loaded, mark an account signed in by writing the USERINFO
 * preferences, and click views and then drain the main looper. Before paying, tests set PaySdk's
 * static answer fields to pick the billing result, then wait on toasts or views through
 * MainScreen.await. tearDown puts that shared static state back, so a later test sees the
 * defaults.
 */
package com.melletro.muter.abi.sdk10a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.R;
import com.melletro.muter.ui.MainScreen;
import com.melletro.muter.abi.LoginSelectActivity;
import com.melletro.muter.abi.PayManager;
import com.melletro.muter.abi.PaySdk;
import com.melletro.muter.abi.UserCenterActivity;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.WebActivity;
import com.melletro.muter.ppp.ali.PU;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The VIP purchase screen's goods, choices, pay, VIP state and links, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayMoreCountsActivityTest {
    /**
     * Set in setUp to the Robolectric application; the static signIn helper takes it as a
     * parameter instead.
     */
    Context context;

    @Before
    public void setUp() throws Exception {
        // Started before any screen opens, so the requests the screen sends on open have a server
        // to answer them.
        backend.BackendServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the background work first, so that no worker from this test writes the static
        // fields after they are reset below.
        MainScreen.awaitWorkDone();
        // the app's guard against quick taps keeps the last tap's time; the test clock starts again each test
        java.lang.reflect.Field lastClick = com.melletro.muter.GameUtil.class.getDeclaredField("lastClickTime");
        // setAccessible lifts Java's access checks, and setLong with a null target works because
        // the field is static.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // Tests that set no answer of their own depend on these values, for example to end a pay
        // with pay_over_exception1.
        PaySdk.alipayStatus = "4000";
        PaySdk.wechatCode = 2;
        // The flag and the goods-file property are process-wide, so they are cleared or a later
        // test would inherit them.
        PayManager.getInstance().setFlag(false);
        System.clearProperty("muter.pay.goods");
    }

    /**
     * MainScreen.await returns false when the condition did not hold in time, and that fails the
     * test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(MainScreen.await(condition));
    }

    /** Signs the device in as an account of the back-end (what the sign-in stand-in stores). */
    static void signIn(Context context, String uid) {
        // commit writes synchronously, so a screen opened right after reads the signed-in account;
        // only the uid differs between callers.
        context.getSharedPreferences("USERINFO", 0).edit().putBoolean(CommonData.USER_STATUS, true)
                .putString(CommonData.USER_ID, uid).putString(CommonData.USER_PHONENUMBER, "13800001001").commit();
    }

    static PayMoreCountsActivity open(Intent intent) throws InterruptedException {
        // visible() attaches and lays out the window, which order() relies on, since
        // findViewHolderForAdapterPosition finds only rows that are laid out.
        PayMoreCountsActivity activity = Robolectric.buildActivity(PayMoreCountsActivity.class, intent).setup().visible().get();
        // the goods, then the user's tickets (the back-end gives each account an 8-off one for orders 1 and 2)
        waitFor(() -> activity.findViewById(R.id.ticket_group).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return activity;
    }

    static PayMoreCountsActivity open() throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), PayMoreCountsActivity.class));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An id of 0 returns the whole row, and any other id a child of it; the row at that position
     * must be on screen, as the holder lookup gives null otherwise.
     */
    static View order(Activity activity, int position, int id) {
        RecyclerView orders = activity.findViewById(R.id.order_recycle_view);
        View item = orders.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    /**
     * Idling afterwards runs the work the click posted, so the assertions that follow see its
     * effects.
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pay button, past its guard against quick taps (the clock of the main looper is the test's). */
    static void pay(Activity activity) {
        // Two seconds of looper time pass before the click, so a tap just before it, such as
        // choosing a pay type, is not taken as a quick repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(activity.findViewById(R.id.tv_sure_for_pay));
    }

    @Test
    public void listsTheBackendsGoodsWithPricesRightsAndTheVipState() throws Exception {
        PayMoreCountsActivity activity = open();
        RecyclerView orders = activity.findViewById(R.id.order_recycle_view);
        // The back-end's answer lists five goods and four rights.
        assertEquals(5, orders.getAdapter().getItemCount());
        assertEquals("12个月会员", ((TextView) order(activity, 1, R.id.tv_order_name)).getText().toString());
        assertEquals("￥98", ((TextView) order(activity, 1, R.id.tv_order_price)).getText().toString());
        assertEquals("￥12/月", ((TextView) order(activity, 2, R.id.tv_order_price)).getText().toString());
        RecyclerView rights = activity.findViewById(R.id.vip_right_recycler);
        assertEquals(4, rights.getAdapter().getItemCount());
        // Signed out, the VIP-time field shows the pay_adv text instead of an end time.
        assertEquals(context.getString(R.string.pay_adv), text(activity, R.id.tv_time));
        // the first order, with the user's 8-off ticket the back-end gave
        assertEquals("12", text(activity, R.id.tv_pay_price));
    }

    @Test
    public void choosingOrdersAndQuantitiesSetsThePayPrice() throws Exception {
        PayMoreCountsActivity activity = open();
        // Position 3 alone gives a pay price of 6.
        click(order(activity, 3, 0));
        assertEquals("6", text(activity, R.id.tv_pay_price));
        // Position 1 is the 98 good with the 8-off ticket: 98 × 0.8 = 78.4.
        click(order(activity, 1, 0));
        assertEquals("78.4", text(activity, R.id.tv_pay_price));
        // Two increases on position 4 give 10 and one decrease gives 5, so each step there is
        // worth 5.
        click(order(activity, 4, R.id.tv_order_increase));
        click(order(activity, 4, R.id.tv_order_increase));
        assertEquals("10", text(activity, R.id.tv_pay_price));
        click(order(activity, 4, R.id.tv_order_decrease));
        assertEquals("5", text(activity, R.id.tv_pay_price));
    }

    @Test
    public void payingLoggedOutSignsInFirstThenEndsUnpaid() throws Exception {
        PayMoreCountsActivity activity = open();
        click(activity.findViewById(R.id.pay_type_wechat));
        pay(activity);
        // the user's ticket needs an account: the code asks to sign in
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right));
        // The sign-in screen is started for a result, which receiveResult below hands back with
        // RESULT_OK so the pay can go on.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), login.getComponent().getClassName());

        LoginSelectActivity loginScreen = Robolectric.buildActivity(LoginSelectActivity.class, login).setup().get();
        // Clicking the first child of the sign-in screen's content signs in; the wait ends when
        // that screen finishes.
        click(((ViewGroup) loginScreen.findViewById(android.R.id.content)).getChildAt(0));
        waitFor(loginScreen::isFinishing);
        assertTrue(UserPrefs.getInstance().isLoggedIn(context));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);

        // With the default answers, the pay ends with the pay_over_exception1 toast, channel 2
        // recorded and neither VIP nor paid state stored.
        waitFor(() -> context.getString(R.string.pay_over_exception1).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, PayManager.payInfo.getChannelId());
        assertFalse(PU.isVip(context));
        assertFalse(PU.isPaid(context));
    }

    @Test
    public void vipStateComesFromTheBackendsAnswer() throws Exception {
        // Account 1001 is reported as VIP by the back-end, so the time field gets the
        // vip_pay_close_title prefix and vip type 2 is stored.
        signIn(context, "1001");
        PayMoreCountsActivity activity = open();
        waitFor(() -> text(activity, R.id.tv_time).startsWith(context.getString(R.string.vip_pay_close_title)));
        assertTrue(PU.isVip(context));
        assertEquals(2, UserPrefs.getInstance().getVipType(context));
    }

    @Test
    public void headerBackCustomerServiceAndProtocolOpenWhatTheyName() throws Exception {
        PayMoreCountsActivity activity = open();
        // Signed out, the customer-service link is hidden and the member header leads to sign-in.
        assertEquals(View.GONE, activity.findViewById(R.id.contact_customer_service).getVisibility());
        click(activity.findViewById(R.id.ll_member));
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TextView protocol = activity.findViewById(R.id.vip_user_protocol);
        // The first clickable span of the protocol text opens the membership address in
        // WebActivity.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        links[0].onClick(protocol);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(CommonData.URL_MEMBERSHIP_MAJIA, web.getStringExtra("click_url"));

        signIn(context, "1001");
        // A second screen is built after signing in; pause and resume, once the VIP answer has
        // arrived, refresh it so that the customer-service link shows.
        org.robolectric.android.controller.ActivityController<PayMoreCountsActivity> controller =
                Robolectric.buildActivity(PayMoreCountsActivity.class).setup().visible();
        PayMoreCountsActivity vip = controller.get();
        waitFor(() -> PU.isVip(context));
        controller.pause().resume();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.contact_customer_service).getVisibility());
        click(vip.findViewById(R.id.contact_customer_service));
        // startsWith is used because the started address may carry more after the customer-service
        // base.
        assertTrue(shadowOf(vip).getNextStartedActivity().getStringExtra("click_url").startsWith(CommonData.CUSTOMER_SERVICE_URL));
        click(vip.findViewById(R.id.ll_member));
        assertEquals(UserCenterActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // The back arrow finishes the screen.
        click(vip.findViewById(R.id.pay_nav_back));
        assertTrue(vip.isFinishing());
    }

    @Test
    public void emptyGoodsAnswerShowsTheServerErrorAndNoOrders() throws Exception {
        // The muter.pay.goods property points the goods answer at a file that holds only an empty
        // array; tearDown clears the property.
        File empty = new File("target/empty_goods.json");
        Files.write(empty.toPath(), "[]".getBytes());
        System.setProperty("muter.pay.goods", empty.getPath());
        PayMoreCountsActivity activity = Robolectric.buildActivity(PayMoreCountsActivity.class).setup().visible().get();
        // The empty answer gives the server_exception toast and no orders, and the progress layout
        // is still hidden afterwards.
        waitFor(() -> context.getString(R.string.server_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.order_recycle_view)).getAdapter().getItemCount());
        waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
    }

    @Test
    public void pendingBillingAnswerAsksTheBackendOnceAndEndsUnknown() throws Exception {
        signIn(context, "1001");
        // With this status the screen shows its progress layout while it asks the back-end, then
        // ends with the pay_over_exception3 toast and hides the progress again.
        PaySdk.alipayStatus = "8000";
        PayMoreCountsActivity activity = open();
        pay(activity);
        waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE);
        waitFor(() -> context.getString(R.string.pay_over_exception3).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void aPayBeforeSignInAsksTheBackendForTheDevicesVipAndReturnsToTheMainScreen() throws Exception {
        // A fixed ANDROID_ID gives the device a known id for the back-end to look up.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-4711");
        // With wechatCode 0 and nobody signed in, the screen finishes and starts MainActivity with
        // payPreToLogin true, and no VIP is stored.
        PaySdk.wechatCode = 0;
        PayMoreCountsActivity activity = open();
        click(order(activity, 3, 0));
        click(activity.findViewById(R.id.pay_type_wechat));
        pay(activity);
        waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.melletro.muter.ui.MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("payPreToLogin", false));
        assertFalse(PU.isVip(context));
    }

    @Test
    public void paidBillingAnswerGivesNoVipThatTheBackendDidNotRecord() throws Exception {
        // Account 20001 has no VIP on the back-end, so a paid billing answer toasts success yet
        // stores neither VIP nor paid state, and the time field keeps pay_adv.
        signIn(context, "20001");
        PaySdk.wechatCode = 0;
        PayMoreCountsActivity activity = open();
        click(activity.findViewById(R.id.pay_type_wechat));
        pay(activity);
        waitFor(() -> context.getString(R.string.pay_over_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertFalse(PU.isVip(context));
        assertFalse(PU.isPaid(context));
        assertEquals(context.getString(R.string.pay_adv), text(activity, R.id.tv_time));
    }

    @Test
    public void theBatchOrdersButtonsDropTheTicketOfTheOrderBefore() throws Exception {
        signIn(context, "1001");
        PayMoreCountsActivity activity = open(); // the first order, with the account's 8-off ticket
        // Two increases select the batch order at position 4 and hide the ticket group, which
        // drops the ticket of the order chosen before.
        click(order(activity, 4, R.id.tv_order_increase));
        click(order(activity, 4, R.id.tv_order_increase));
        assertEquals(View.GONE, activity.findViewById(R.id.ticket_group).getVisibility());
        // Clearing payInfo lets the wait below see only the one this pay builds, priced 10 with no
        // 8-off applied.
        PayManager.payInfo = null;
        pay(activity);
        waitFor(() -> PayManager.payInfo != null);
        assertEquals("10", PayManager.payInfo.getPayPrice());
        // The pay then ends with the pay_over_exception1 toast under the default answers.
        waitFor(() -> context.getString(R.string.pay_over_exception1).equals(ShadowToast.getTextOfLatestToast()));
    }
}
