/*
 * Robolectric tests drive CloudPayDialog from a started MainActivity, with a local backend server
 * started first. Each test shows the dialog with a JSON object and the shared callback, then polls
 * until the asynchronous work has shown a bottom sheet or a toast. The tests then check the
 * sheet's price list, what selecting a row changes, the pay result, the protocol link, the close
 * button, and the toast for each failed price answer. tearDown waits for pending work and clears
 * the price property so no case leaks into the next test.
 */
package com.android.app.cloud.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.CommonData;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melletro.muter.R;
import com.melletro.muter.ui.MainScreen;
import com.melletro.muter.abi.WebActivity;
import com.melletro.muter.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CloudPayDialogTest {
    private MainActivity activity;
    private String failed;
    private boolean succeeded;
    /**
     * The dialog reports its outcome through these two fields; failed stays null until onFailed2
     * runs.
     */
    private final CloudPayDialog.PayResultCallback callback = new CloudPayDialog.PayResultCallback() {
        public void onSuccess2() { succeeded = true; }
        public void onFailed2(String message) { failed = message; }
    };

    @Before
    public void setUp() throws Exception {
        // The backend is running before the activity is built.
        backend.BackendServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Pending background work finishes before the next test starts.
        MainScreen.awaitWorkDone();
        System.clearProperty("muter.cloud.price");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A false result from MainScreen.await fails the test here rather than letting a later
        // assertion fail on stale state.
        assertTrue(MainScreen.await(done));
    }

    private BottomSheetDialog openSheet(JSONObject data) throws Exception {
        new CloudPayDialog(activity).show(data, callback);
        // show returns before the sheet exists, so this polls until the latest dialog is a
        // BottomSheetDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /** The text of the sheet's own view id (the rows use tv_price too). */
    private static String text(Dialog dialog, int id) {
        // The btn_pay's parent is searched first because each row also has a tv_price. An id that
        // is not a direct child of that parent falls back to findViewById.
        ViewGroup sheet = (ViewGroup) dialog.findViewById(R.id.btn_pay).getParent();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i).getId() == id) return ((TextView) sheet.getChildAt(i)).getText().toString();
        }
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void sheetListsThePricesSelectionChangesThePriceAndPayingEndsUnpaid() throws Exception {
        BottomSheetDialog sheet = openSheet(new JSONObject().put("uid", 0).put("cloudPayTilte", "订购"));
        RecyclerView list = sheet.findViewById(R.id.rv_subscription_options);
        // There are three options, and the first is preselected, so 29 is shown before any click.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("订购云手机1", text(sheet, R.id.tv_my_cloud_phone_order));
        assertEquals("实付：￥29", text(sheet, R.id.tv_price));

        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("￥ 79/月", ((TextView) second.itemView.findViewById(R.id.tv_price)).getText().toString());
        // Clicking the second row, priced 79 a month, sets the paid price to 79 and the original
        // price to 117.
        second.itemView.performClick();
        assertEquals("实付：￥79", text(sheet, R.id.tv_price));
        assertEquals("原价：117", text(sheet, R.id.tv_old_price));

        // Paying ends in onFailed2 with its message, never onSuccess2, and the sheet is dismissed.
        sheet.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> failed != null);
        assertEquals("支付失败", failed);
        assertFalse(succeeded);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void protocolLinkOpensTheMembershipPageAndCloseClosesTheSheet() throws Exception {
        // endTime is in seconds and is shown as a formatted day in tv_end_time.
        BottomSheetDialog sheet = openSheet(new JSONObject().put("uid", 1).put("endTime", 1767268800));
        assertEquals("2026-01-01", text(sheet, R.id.tv_end_time));
        TextView protocol = sheet.findViewById(R.id.user_protocol);
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        // The first clickable span starts WebActivity with the membership URL as click_url.
        links[0].onClick(protocol);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(CommonData.URL_MEMBERSHIP_MAJIA, web.getStringExtra("click_url"));

        sheet.findViewById(R.id.iv_close).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void eachFailedPriceAnswerEndsInItsToastAndNoSheet() throws Exception {
        // Each pair is a price answer body and the toast it must produce: code 1 with empty data,
        // code 2, and an empty response.
        String[][] cases = {
                {"{\"code\":1,\"data\":[]}", "data is empty"},
                {"{\"code\":2,\"data\":[]}", "error coce => 2"},
                {"", "response is empty"},
        };
        for (String[] c : cases) {
            File answer = File.createTempFile("cloud_price", ".json");
            Files.write(answer.toPath(), c[0].getBytes("UTF-8"));
            // Each answer is written to a temp file, and the property is pointed at that file
            // before the dialog is shown.
            System.setProperty("muter.cloud.price", answer.getPath());
            // Toasts are reset so the wait sees only this case's toast.
            ShadowToast.reset();
            new CloudPayDialog(activity).show(new JSONObject(), callback);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A failed price answer never opens a sheet.
            assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        }
        // None of the failed answers reaches the pay callback.
        assertNull(failed);
    }
}
