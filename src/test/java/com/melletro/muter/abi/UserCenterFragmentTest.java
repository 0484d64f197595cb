package com.melletro.muter.abi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.R;
import com.melletro.muter.ui.MainScreen;
import com.melletro.muter.ShareActivity;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.common.SpM;
import com.melletro.muter.free.FTI;
import com.melletro.muter.wra.PMW;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The user centre as UserCenterActivity shows it, with the back-end stand-in answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserCenterFragmentTest {
    private Context app;

    @After
    public void awaitWorkDone() throws Exception {
        MainScreen.awaitWorkDone();
    }

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // a device of its own for each test, so the stand-in's accounts (and their tickets) start new
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }

    // The header from the stored user info, which the back-end's sign-in answered.
    @Test
    public void headerShowsTheSignedInUserFromTheBackEnd() throws Exception {
        signIn();
        Activity page = open().get();
        assertEquals(userInfo().getString(CommonData.USER_NICKNAME, null), text(page, R.id.tv_user_name));
        assertEquals(View.GONE, page.findViewById(R.id.iv_account_setting).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_vip_icon).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_no_ad_icon).getVisibility());
    }

    // A VIP that the back-end recorded (an experience ticket spent) hides the offers' icons and shows its end.
    @Test
    public void headerOfAVipShowsItsEndTimeAndNoOfferIcons() throws Exception {
        signIn();
        ActivityController<UserCenterActivity> controller = open();
        becomeVip(controller);
        Activity page = controller.get();
        assertEquals(View.GONE, page.findViewById(R.id.iv_vip_icon).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_no_ad_icon).getVisibility());
        assertTrue(text(page, R.id.tv_vip_end_time).length() > 0);
    }

    // The ticket list in the AES protocol gives the coupon row its tip; opening the coupons marks them seen.
    @Test
    public void couponRowTipsNewTicketsUntilTheyAreOpened() throws Exception {
        signIn();
        ActivityController<UserCenterActivity> controller = open();
        Activity page = controller.get();
        waitFor(() -> tip(page, R.string.my_ticket_center).length() > 0);
        // ticket 8 of the stand-in's data ends in 2 days: the expiring tip wins over the waiting one
        assertEquals(app.getString(R.string.ticket_will_overdue), tip(page, R.string.my_ticket_center));
        tap(row(page, R.string.my_ticket_center));
        assertEquals(MyTicketActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Arrays.asList("8", "7", "9"), Arrays.asList(SpM.getString(app, "alipay", "current_ticket_id_list", "").split(",")));
        controller.pause().resume();
        waitFor(() -> tip(page, R.string.my_ticket_center).isEmpty());
    }

    // Signed out, the header asks to log in and its tap opens the sign-in stand-in.
    @Test
    public void signedOutHeaderOpensSignIn() throws Exception {
        Activity page = open().get();
        assertEquals(app.getString(R.string.user_unlogin), text(page, R.id.tv_user_name));
        assertEquals(View.GONE, page.findViewById(R.id.iv_customer_service).getVisibility());
        tap(page.findViewById(R.id.user_info_layout));
        assertEquals(LoginSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Signed in, the header opens the personal information.
    @Test
    public void signedInHeaderOpensPersonalInfo() throws Exception {
        signIn();
        Activity page = open().get();
        tap(page.findViewById(R.id.user_info_layout));
        assertEquals(PersonalInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // In domestic mode the customer-service icon shows and opens its screen.
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void customerServiceIconOpensItsScreenInDomesticMode() throws Exception {
        Activity page = open().get();
        View icon = page.findViewById(R.id.iv_customer_service);
        assertEquals(View.VISIBLE, icon.getVisibility());
        tap(icon);
        assertEquals(CustomerServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // The rows that open a screen of their own.
    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Activity page = open().get();
        int[] rows = {R.string.local_app_vip, R.string.memory_clean, R.string.privacy_setting, R.string.share_to_friend,
                R.string.feedback};
        Class<?>[] screens = {PayMoreCountsActivity.class, MemoryCleanActivity.class, PrivacySettingActivity.class,
                ShareActivity.class, FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(row(page, rows[i]));
            assertEquals(app.getString(rows[i]), screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    // About opens by its action, which the about screen answers.
    @Test
    public void aboutRowStartsTheShowAboutAction() throws Exception {
        Activity page = open().get();
        tap(row(page, R.string.about_us));
        Intent intent = nextStarted();
        assertEquals("show_about", intent.getAction());
        assertEquals(AboutActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    // The FAQ link goes through the router to the web page of the question address.
    @Test
    public void faqRowOpensTheQuestionPage() throws Exception {
        Activity page = open().get();
        tap(row(page, R.string.f_a_q));
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CommonData.COMMON_QUESTION_URL, intent.getStringExtra("click_url"));
    }

    // App lock: without VIP the VIP page; a VIP (here the back-end's experience ticket) gets the lock screen.
    @Test
    public void appLockRowOpensTheVipPageWithoutVipAndTheLockForAVip() throws Exception {
        ActivityController<UserCenterActivity> controller = open();
        tap(row(controller.get(), R.string.lock_manager_name));
        assertEquals(PayMoreCountsActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn();
        becomeVip(controller);
        tap(row(controller.get(), R.string.lock_manager_name));
        Intent intent = nextStarted();
        assertEquals("show_lock_app", intent.getAction());
        assertEquals(LockAppActivity.class.getName(), intent.getStringExtra("targetActivity"));
        assertEquals(LockAppActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    // App lock for a signed-in no-ad member goes through pay flow 4, which asks the back-end: no VIP there, the VIP page.
    @Test
    public void appLockOfANoAdMemberAsksThePayFlow() throws Exception {
        signIn();
        SpM.putString(app, "USERINFO", "no_ad_end_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        Activity page = open().get();
        tap(row(page, R.string.lock_manager_name));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(PayMoreCountsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Task clean removes the added apps whose package the device no longer has, then toasts.
    @Test
    public void taskCleanRemovesDeadPackagesThenToasts() throws Exception {
        installAdded("com.gone.app", 1);
        installAdded(app.getPackageName(), 1);
        Activity page = open().get();
        tap(row(page, R.string.task_clean));
        waitFor(() -> app.getString(R.string.clean_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, PMW.getInstance().getPackages(1).size());
        assertEquals(app.getPackageName(), PMW.getInstance().getPackages(1).get(0).get("pkg"));
        assertEquals(1, AppListStore.load(app).size());
    }

    // The message centre's red point follows the unread messages; opening the centre clears it.
    @Test
    public void infoCentreRowShowsUnreadMessagesUntilOpened() throws Exception {
        Activity page = open().get();
        waitFor(() -> redPoint(page, R.string.information_center));
        tap(row(page, R.string.information_center));
        assertEquals(InfoCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(redPoint(page, R.string.information_center));
    }

    // The notification-settings row has a red point until its screen has been opened once.
    @Test
    public void messageSettingRowShowsARedPointUntilOpenedOnce() throws Exception {
        ActivityController<UserCenterActivity> controller = open();
        Activity page = controller.get();
        assertTrue(redPoint(page, R.string.message_setting));
        tap(row(page, R.string.message_setting));
        Intent intent = nextStarted();
        assertEquals(MessageSettingActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(MessageSettingActivity.class, intent).setup();
        controller.pause().resume();
        idle();
        assertFalse(redPoint(page, R.string.message_setting));
    }

    // The home-setting row is there only while a cloud flag is set, and opens the install-type setting.
    @Test
    public void homeSettingRowShowsOnlyWithACloudFlag() throws Exception {
        ActivityController<UserCenterActivity> controller = open();
        assertNull(row(controller.get(), R.string.main_page_setting));
        SpM.putBoolean(app, "cloud_phone", "first_enter_cloud_tab", false);
        controller.pause().resume();
        idle();
        tap(row(controller.get(), R.string.main_page_setting));
        assertEquals(InstallTypeSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Check update asks the back-end; a newer served version is offered, and "later" drops the red point.
    @Test
    public void checkUpdateOffersTheServedNewerVersion() throws Exception {
        Activity page = open().get();
        tap(row(page, R.string.majia_check_update));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString().contains("1.1"));
        assertTrue(redPoint(page, R.string.majia_check_update));
        dialog.findViewById(R.id.tv_dialog_left).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(redPoint(page, R.string.majia_check_update));
    }

    // Accepting the update starts the download of the served version.
    @Test
    public void acceptingTheUpdateDownloadsTheServedVersion() throws Exception {
        Activity page = open().get();
        tap(row(page, R.string.majia_check_update));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(CommonData.HOST + "app/download/muter-1.1.apk",
                shadowOf(shadowOf(downloads).getRequest(UpdateDialogUtil.downloadId)).getUri().toString());
    }

    // The quick-click guard: a second tap within 300 ms is ignored.
    @Test
    public void aSecondTapWithin300msIsIgnored() throws Exception {
        Activity page = open().get();
        tap(row(page, R.string.memory_clean));
        assertNotNull(nextStarted());
        row(page, R.string.privacy_setting).performClick();
        idle();
        assertNull(nextStarted());
    }

    private ActivityController<UserCenterActivity> open() {
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        idle();
        return controller;
    }

    /** Signs in through the sign-in stand-in, which asks the back-end for the account. */
    private void signIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitFor(() -> userInfo().getBoolean(CommonData.USER_STATUS, false));
    }

    /** Spends the stand-in's experience ticket (9) of the signed-in account, once the page has listed the tickets. */
    private void becomeVip(ActivityController<UserCenterActivity> controller) throws Exception {
        controller.pause().resume();
        waitFor(() -> tip(controller.get(), R.string.my_ticket_center).length() > 0);
        boolean[] done = new boolean[1];
        FTI.getInstance().useTicket(app, MyTicketActivity.parse("{\"tickets\":[{\"ticketId\":\"9\"}]}").getTickets().get(0),
                new TicketManager.Callback() {
                    public void onSuccess() {
                        done[0] = true;
                    }

                    public void onFailed() {
                    }
                });
        waitFor(() -> done[0]);
        controller.pause().resume();
        idle();
    }

    private void installAdded(String pkg, int uid) {
        com.melletro.muter.app.platforms.ASM.install(app, pkg, uid);
        java.util.ArrayList<AppInfo> list = AppListStore.load(app);
        list.add(new AppInfo(pkg, pkg, uid));
        AppListStore.save(app, list);
    }

    private SharedPreferences userInfo() {
        return app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The row of the settings list with this title, or null. */
    private static View row(Activity page, int title) {
        RecyclerView list = page.findViewById(R.id.user_setting_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.setting_title);
            if (titleView != null && titleView.getText().toString().equals(page.getString(title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String tip(Activity page, int title) {
        return ((TextView) row(page, title).findViewById(R.id.tv_expiration_time)).getText().toString();
    }

    private static boolean redPoint(Activity page, int title) {
        return row(page, title).findViewById(R.id.notification_img).getVisibility() == View.VISIBLE;
    }

    /** Taps after the 300 ms quick-click guard of the page. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the back-end, workers), for up to 60 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(MainScreen.await(condition));
    }

    // An update answer that fails (an HTTP error, an empty body) ends the check with the network-error toast.
    @Test
    public void aFailedUpdateCheckEndsWithTheNetworkErrorToast() throws Exception {
        backend.BackendServer server = backend.BackendServer.start();
        Activity page = open().get();
        try {
            for (backend.BackendServer.Route answer : new backend.BackendServer.Route[]{body -> { throw new Exception("down"); }, body -> ""}) {
                server.route("app/update", answer);
                ShadowToast.reset();
                tap(row(page, R.string.majia_check_update));
                waitFor(() -> app.getString(R.string.network_error_retry).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            backend.UserCenterRoutes.register(server);
        }
    }
}
