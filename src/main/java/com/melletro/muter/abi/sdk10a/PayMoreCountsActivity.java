/*
 * Runs a membership purchase page. It loads a goods list, either a cached copy or a fresh fetch,
 * and splits it into a main list and a no-ad list. It shows the pay channels the server offers and
 * works out the displayed price from the selected item, a chosen ticket, batch quantities or a
 * discount strategy. It then starts payment through PayManager or PayFlowManager. Payment, polling
 * and free-trial results come back as Message objects on a main-looper handler, which reports
 * analytics, stores order and VIP state in shared preferences and refreshes the header and ticket
 * views. Most selection changes end in updatePayPrice, which reads the selected OrderItemBean,
 * checkedTicket, hasDiscountCoupon and directCheckIntelligent through getPayBean.
 */
package com.melletro.muter.abi.sdk10a;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ai.model.PangolinDiscountBean;
import com.android.app.alone.ipc.IpcHelper;
import com.android.app.pay.CyclePayHolder;
import com.android.app.pay.CyclePayManagerActivity;
import com.android.app.pay.PayMoreUtil;
import com.android.app.pay.VipRightBean;
import com.android.app.util.resource.ResourceBinder;
import com.android.config.TrialKeyConfig;
import com.melletro.muter.AppListManager;
import com.melletro.muter.GameUtil;
import com.melletro.muter.LauncherActivity;
import com.melletro.muter.NotificationConstants;
import com.melletro.muter.R;
import com.melletro.muter.ShareActivity;
import com.melletro.muter.common.SpM;
import com.melletro.muter.common.loading.ProgressHelper;
import com.melletro.muter.free.FSU;
import com.melletro.muter.free.FTI;
import com.melletro.muter.free.FTU;
import com.melletro.muter.info.PhoneInfoUser;
import com.melletro.muter.abi.BaseActivity;
import com.melletro.muter.abi.BiEventBuilder;
import com.melletro.muter.abi.ConfirmDialog;
import com.melletro.muter.abi.CustomerServiceUtil;
import com.melletro.muter.abi.DisplayUtil;
import com.melletro.muter.abi.FreeTrialCallbacks;
import com.melletro.muter.abi.HelpData;
import com.melletro.muter.abi.LoadingDialog;
import com.melletro.muter.abi.LoginSelectActivity;
import com.melletro.muter.abi.MyTicketActivity;
import com.melletro.muter.abi.OrderAdapter;
import com.melletro.muter.abi.OrderItemBean;
import com.melletro.muter.abi.PayFlowManager;
import com.melletro.muter.abi.PayManager;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.abi.ShortcutState;
import com.melletro.muter.abi.StatsManager;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.abi.TicketNotifier;
import com.melletro.muter.abi.TicketResponseBean;
import com.melletro.muter.abi.TimeFormatUtil;
import com.melletro.muter.abi.ToastHelper;
import com.melletro.muter.abi.ToastUtil;
import com.melletro.muter.abi.UserCenterActivity;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.VipUtil;
import com.melletro.muter.abi.WebActivity;
import com.melletro.muter.media.ImageUrls;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.ppp.ali.PayRouter;
import com.melletro.muter.ppp.ali.PayTypeBean;
import com.melletro.muter.swipe.GlobalConfig;
import com.melletro.muter.ui.MainActivity;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.network.OrderNetworkApi;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.pay.PayManagerHelper;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.GoodsPayType;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.PaySettingsClient;
import com.galtenor.kxqp.util.RequestBuilder;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.TaskRunner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every tappable view: it matches a few views by id first, then dispatches the
 * rest by their Integer tag. PageNameProvider supplies the fixed page name that goes into every
 * analytics record as da_activity.
 */
public class PayMoreCountsActivity extends BaseActivity implements View.OnClickListener, PageNameProvider {
    /**
     * Tag values attached with setTag in initView and read back in onClick. A tag that matches
     * none of them falls to the default branch and does nothing.
     */
    private static final int TAG_BACK = 1;
    private static final int TAG_PAY = 2;
    private static final int TAG_USERCENTER = 6;
    private static final int TAG_FREE_TRIAL = 11;
    private static final int TAG_SHARE = 12;
    private static final int TAG_TO_GAME = 13;
    private static final int TAG_REPLACE = 14;
    private static final int TAG_ALI_PAY_ITEM = 17;
    private static final int TAG_WX_PAY_ITEM = 18;
    /**
     * Request codes for startActivityForResult. onActivityResult reads a returned ticket for
     * REQUEST_TICKET and retries payment for REQUEST_LOGIN.
     */
    private static final int REQUEST_TICKET = 1000;
    private static final int REQUEST_LOGIN = 1001;

    /**
     * Static, so every instance of this activity in the process shares it. requestGoods compares
     * it with the current time to decide whether the cached price string may be reused, for up to
     * 120000 ms. It is only set after a fetch actually returned data.
     */
    private static long lastPriceTime;
    /**
     * Editor for the "alipay" preferences file. The handler writes trade numbers and the pay time
     * through it after a signed success result.
     */
    private SharedPreferences.Editor alipayEditor;
    private SharedPreferences alipayPrefs;
    private SharedPreferences userPrefs;
    /**
     * Ticket currently applied to the price; null means none is applied. It is dropped when the
     * selection makes it unusable: a type 107 item, a type 103 item, an order missing from its id
     * list, or an unmet full-price threshold.
     */
    private TicketBean checkedTicket;
    private LoadingDialog loadingDialog;
    private ScrollView scrollView;
    /**
     * Container for the one-yuan offer. It starts hidden, and payManager.bindViews receives it
     * together with the countdown and jump views.
     */
    private LinearLayout oneYuanLayout;
    private TextView remainingTimeView;
    private TextView timeStampView;
    private TextView jumpToBuyView;
    /**
     * Helper that owns the one-yuan countdown views bound in enterNeedRefresh. It is told to
     * refresh on each new intent and released in onDestroy.
     */
    private PayManagerHelper payManager;
    /**
     * Value of the "from" extra. It is compared with "MyTicketActivity" to tell whether tickets
     * came back from the ticket page, and it is cleared on account switch and after payment.
     */
    private String fromSource;
    private RadioButton aliRadio;
    private RadioButton wechatRadio;
    private TextView discountAmountView;
    private TextView oldPriceView;
    private String userId;
    /**
     * Set by buildPayInfo to the applied ticket when that ticket is payable and not type 4.
     * onPayFinished reports it after a successful payment.
     */
    private TicketBean discountTicket;
    private TextView aliTipView;
    private TextView wechatTipView;
    private OrderAdapter noAdAdapter;
    private TextView payPriceView;
    private TextView chosenTicketView;
    private Group ticketGroup;
    /**
     * Source marker set to "MyTicketActivity" by onActivityResult for REQUEST_TICKET. It makes the
     * next onResume skip the ticket reload and is then reset to empty.
     */
    private String lastSource;
    /**
     * Ticket id passed in through the intent for a gift flow. getTicketFromId clears it after one
     * lookup, so the given ticket is applied only once.
     */
    private String ticketId;
    /**
     * Sum of count times price over items that allow several units, rebuilt by each
     * getBatchOrderInfo call. When it is non-zero, getPayBean uses it as the discount price.
     */
    private float batchPrice;
    /**
     * Most recent pay price string shown at the bottom. The type 3 threshold checks in
     * applyTicketLabel and parseResponseBean also overwrite it with the item price.
     */
    private String currentPrice;
    private RelativeLayout couponLayout;
    /**
     * True when PayHelper reports a discount strategy for this user and no ticket was passed in.
     * It controls the coupon banner, the "tid" added in putOrderJson and the discounted price in
     * getPayBean.
     */
    private boolean hasDiscountCoupon;
    /**
     * When true, parseResponseBean shows a generic "use ticket" label and does not pick a ticket
     * automatically. It is false whenever a ticket or ticket id came with the intent.
     */
    private boolean hasTicketOption;
    /**
     * Set by putOrderJson when a discount-strategy ticket id is attached to the order JSON. It is
     * reset at the start of getBatchOrderInfo and reported as da_use_discount_strategy.
     */
    private boolean useDiscountStrategy;
    private TextView cyclePayRuleView;
    /**
     * Makes the free-trial exposure report fire at most once per activity instance.
     */
    private boolean freeTrialExposed;
    private TextView protocolView;
    private TextView cancelCyclePayView;
    /**
     * Adapter for the row of membership rights. setCycleStatus2 fills it with four entries, or
     * five when renewal management is on.
     */
    private BaseRecyclerAdapter<VipRightBean> rightsAdapter;
    /**
     * Discount bean loaded by loadPangolinGuide. A non-empty float text makes updatePayPrice show
     * the floating guide next to the price instead of the discount-amount line.
     */
    private PangolinDiscountBean pangolinBean;
    /**
     * Floating guide view, inflated once by initGuideView and added to the bottom pay bar. It
     * stays null until a discount bean with float text is loaded.
     */
    private View guideView;
    private TextView guideTextView;
    /**
     * Makes the guide exposure report fire only the first time the guide becomes visible.
     */
    private boolean guideExposed;
    /**
     * Allows the back-press free-trial dialog at most once. It is set from the trial-prompt switch
     * on entry and cleared after payment or once the dialog has been shown.
     */
    private boolean showFreeTrialDialog;
    /**
     * Pay type objects built by initPayTypes for channel types 1 and 2. The radio click cases pass
     * them to payForBI, so each stays null if the server did not list that channel.
     */
    private PayTypeBean aliPayType;
    private PayTypeBean wechatPayType;
    /**
     * Ad position and type read from the intent, -1 when absent. hasAdPosition lets onBackPressed
     * try the ad route once.
     */
    private int adPosition;
    private int adType;
    private boolean hasAdPosition;
    /**
     * Last parsed ticket response. It is kept so ticket lists can be rebuilt for a newly selected
     * order without another request.
     */
    private TicketResponseBean ticketResponse;
    private OrderAdapter orderAdapter;
    /**
     * Pay type, order item and pay amount captured when a payment starts. The handler reads them
     * to build the pay-result analytics record, so they must be set before a result message is
     * sent.
     */
    private PayTypeBean payType;
    private OrderItemBean orderBean;
    private String payAmount;
    private String packageName;
    /**
     * The activity itself, stored in onCreate before any view setup or network call, which all use
     * it.
     */
    private Context context;
    private ImageView avatarView;
    private ImageView sexIconView;
    private TextView nameView;
    private TextView freeTrialView;
    private TextView vipTimeView;
    private TextView noAdTimeView;
    /**
     * Divider between the VIP time and no-ad time lines. It may be absent in some header layouts,
     * hence the null check in refreshUserInfo.
     */
    private View splitLine;
    private ImageView progressImage;
    private RelativeLayout progressLayout;
    private ImageView contactButton;
    /**
     * Only the local-app header layout provides these two icons. They stay null in other builds,
     * and refreshUserInfo skips them then.
     */
    private ImageView vipIconView;
    private ImageView noAdIconView;
    /**
     * Login state seen at the last refreshUserInfo. onResume compares it with the current state to
     * decide whether the header needs reloading.
     */
    private boolean loggedIn = false;
    /**
     * Set when the user center is opened, so the next onResume reloads user info even if the login
     * state did not change.
     */
    private boolean needRefresh = false;
    /**
     * Lets onWindowFocusChanged reset the scroll position only on the first focus gain.
     */
    private boolean firstFocus = true;
    /**
     * Main-looper handler keyed by what: 1 carries a result map from the type-1 pay channel, 3 the
     * polling outcome, 14 the move to the game screen after a status sync, 9 the free-trial result
     * and 10 the result of the other channels. Because it runs on the main looper, every case can
     * touch views and show toasts directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Wraps the result map; its status string decides which of the three branches
                    // below runs.
                    PayStatusResult result = new PayStatusResult((Map<String, Object>) msg.obj);
                    String resultStatus = result.getResultStatus();
                    String signKey = result.getSignKey();
                    String signedContent = result.getSignedContent();
                    String timestamp = result.getTimestamp();
                    String aliTrade = result.getAliTrade();
                    String ourTrade = result.getOurTrade();
                    result.getExtra();
                    // Ends the app-wide loading state that goPay turned on just before starting
                    // payment.
                    ProgressHelper.setLoading(context.getApplicationContext(), false);
                    // Float.parseFloat on the order or pay price can throw, so the report sits in
                    // a try. A failed report does not stop the result from being handled below.
                    try {
                        String discountGroup = PayHelper.getDiscountGroup(context);
                        BiReport.builder()
                                .putKey("da_activity", getPageName())
                                .putKey("da_order_name", orderBean.getName())
                                .putKey("da_order_id", orderBean.getId())
                                .putKey("da_vip_type", PU.getTypeName(orderBean.getType()))
                                .putKey("da_order_price", Float.parseFloat(orderBean.getPrice()))
                                .putKey("da_order_pay_price", Float.parseFloat(payAmount))
                                .putKey("da_pay_type_id", payType.getId())
                                .putKey("da_pay_type_name", payType.getName())
                                .putKey("da_is_success", TextUtils.equals(resultStatus, "9000") ? "da_success" : "da_fail")
                                .putKey("da_result_status_value", resultStatus)
                                .putKey("da_ticket_is_use", checkedTicket != null ? "是" : "否")
                                .putKey("da_ticket_id", checkedTicket != null ? checkedTicket.getId() : "")
                                .putKey("da_use_discount_strategy", useDiscountStrategy ? "是" : "否")
                                .putKey("da_discount_strategy_group", discountGroup)
                                .apply("da_pay_result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // "9000" is the only status treated as success. "8000" and "6004" lead to
                    // polling, "6001" to the cancel tip, and any other value to the failure tip.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        TicketNotifier.getInstance().clearNotice(context);
                        BiEventBuilder.getInstance()
                                .newEvent()
                                .setTitle("支付成功-用户状态").setEventId(99000)
                                .setParams(RequestBuilder.getInstance().newBuilder()
                                        .addParam("status", VipUtil.getVipLevel(context, true) > 0 ? "2" : "1").build())
                                .send(context);
                        // The shared success bookkeeping runs before the sign check, so it happens
                        // even when the sign fields are empty.
                        onPayFinished();
                        // The toast, order save, trade storage and VIP refresh below only run when
                        // both the sign key and the signed content are present.
                        if (!TextUtils.isEmpty(signKey) && !TextUtils.isEmpty(signedContent)) {
                            // Hands the signed content, the sign key, an embedded public key
                            // string and the charset name to PU.verifySign.
                            PU.verifySign(signedContent, signKey,
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB",
                                    "UTF-8");
                            ToastHelper.show(context, R.string.pay_over_success, ToastHelper.defaultDuration);
                            PU.saveOrder(getCheckedOrderItem(), context);
                            // Resets this user's HASEXPIRATION flag in USERINFO to 0.
                            userPrefs.edit().putInt(UserPrefs.getInstance().getUserId(context) + "HASEXPIRATION",
                                    0).apply();
                            // Keeps the trade numbers and time from the result in the "alipay"
                            // preferences and sets first_pop_dialog to true.
                            alipayEditor.putString("aliTrade", aliTrade)
                                    .putString("ourTrade", ourTrade)
                                    .putString("timestamp", timestamp)
                                    .putBoolean("first_pop_dialog", true)
                                    .apply();
                            // A user who paid without logging in gets a success marker and time in
                            // pay_pre_use_file. pullVipStatusFromServer then syncs through the
                            // alternate URL and moves on with message 14. A logged-in user gets
                            // the normal refresh instead.
                            if (!UserPrefs.getInstance().isLoggedIn(context)) {
                                SpM.put(context, "pay_pre_use_file", "user_pay_success", true);
                                SpM.put(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                pullVipStatusFromServer();
                            } else {
                                onPaySuccessRefresh();
                            }
                        }
                    } else if (!TextUtils.equals(resultStatus, "8000") && !TextUtils.equals(resultStatus, "6004")) {
                        int tipId;
                        if (TextUtils.equals(resultStatus, "6001")) {
                            tipId = R.string.pay_cancel;
                        } else {
                            BiEventBuilder.getInstance()
                                    .newEvent()
                                    .setEventId(121000)
                                    .setValue(5)
                                    .build()
                                    .report(context);
                            tipId = R.string.pay_over_exception1;
                        }
                        showLoading(false);
                        // Both branches above assign a resource id, so this check only matters if
                        // that id were 0.
                        if (tipId > 0) {
                            ToastHelper.show(context, tipId, ToastHelper.defaultDuration);
                        }
                    } else {
                        // Pending codes keep the loading view up while a background task asks the
                        // server for the real outcome; the answer comes back as message 3.
                        showLoading(true);
                        startPollingPayResult();
                    }
                    break;
                }
                // Sent by pollPayResult. arg1 3 means the server shows a VIP level from 1 to 3. 4
                // means a pay result without such a level, or an error. 0 means the poll saw no
                // pay result.
                case 3: {
                    ProgressHelper.setLoading(context.getApplicationContext(), false);
                    int status = msg.arg1;
                    if (status == 3) {
                        TicketNotifier.getInstance().clearNotice(context);
                        onPayFinished();
                        showLoading(false);
                        ToastHelper.show(context, R.string.pay_over_success, ToastHelper.defaultDuration);
                        onPaySuccessRefresh();
                    } else if (status == 4) {
                        ToastHelper.show(context, R.string.pay_over_exception1, ToastHelper.defaultDuration);
                        showLoading(false);
                    } else {
                        ToastHelper.show(context, R.string.pay_over_exception3, ToastHelper.defaultDuration);
                        showLoading(false);
                    }
                    break;
                }
                // Sent after requestVipStatus runs with gameTip. It opens the game screen with
                // payPreToLogin set and closes this page.
                case 14: {
                    Map<String, Object> params = new HashMap<>();
                    params.put("payPreToLogin", true);
                    GameUtil.startWithParams(PayMoreCountsActivity.this, params);
                    finishActivity();
                    break;
                }
                // Trial result. arg1 is 1 when the trial was granted, 2 when the request returned
                // without a grant and 3 on error. arg2 is 1 when the request came from the trial
                // button rather than the back-press dialog.
                case 9: {
                    int statusRes = msg.arg1;
                    int resultCodeRes = msg.arg2;
                    showLoading(false);
                    // Any non-error result marks pay state, refreshes the header and hides the
                    // trial button, even when no trial was granted.
                    if (statusRes != 3) {
                        VipStatusManager.getInstance().markPayState(context, true);
                        refreshUserInfo();
                        freeTrialView.setVisibility(View.GONE);
                        if (statusRes == 1) {
                            UserPrefs.getInstance().setPayState(context, true);
                            // A grant from the button gets a dialog whose text names 1 or 3 days,
                            // depending on the short-trial switch. A grant from the back-press
                            // dialog only gets a toast.
                            if (resultCodeRes == 1) {
                                BiReport.builder()
                                        .putKey("da_activity", getPageName())
                                        .putKey("da_dialog", getPageName() + "-免费试用领取成功")
                                        .apply("da_dialog_exposure");
                                String title = context.getString(R.string.get_vip_success);
                                String message = String.format(context.getString(R.string.free_trial_content),
                                        TrialKeyConfig.isShortTrial() ? 1 : 3);
                                String positiveText = context.getString(R.string.free_trial_dialog_sure);
                                new CouponManager.Builder()
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(true)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setPositiveText(positiveText)
                                        .show(context);
                            } else {
                                ToastUtil.show(context, R.string.free_trial_toast_du1);
                            }
                        }
                    }
                    break;
                }
                // Result from the other pay channels. arg1 0 is success, 1 is cancel and 2 is
                // failure. Any other code leaves tip empty, so no toast is shown.
                case 10: {
                    int type = msg.arg1;
                    String tip = "";
                    showLoading(false);
                    ProgressHelper.setLoading(context.getApplicationContext(), false);
                    try {
                        String discountGroup = PayHelper.getDiscountGroup(context);
                        BiReport.builder()
                                .putKey("da_activity", getPageName())
                                .putKey("da_order_name", orderBean.getName())
                                .putKey("da_order_id", orderBean.getId())
                                .putKey("da_vip_type", PU.getTypeName(orderBean.getType()))
                                .putKey("da_order_price", Float.parseFloat(orderBean.getPrice()))
                                .putKey("da_order_pay_price", Float.parseFloat(payAmount))
                                .putKey("da_pay_type_id", payType.getId())
                                .putKey("da_pay_type_name", payType.getName())
                                .putKey("da_is_success", type == 0 ? "da_success" : "da_fail")
                                .putKey("da_result_status_value", String.valueOf(type))
                                .putKey("da_ticket_is_use", checkedTicket != null ? "是" : "否")
                                .putKey("da_ticket_id", checkedTicket != null ? checkedTicket.getId() : "")
                                .putKey("da_use_discount_strategy", useDiscountStrategy ? "是" : "否")
                                .putKey("da_discount_strategy_group", discountGroup)
                                .apply("da_pay_result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (type == 0) {
                        BiEventBuilder.getInstance()
                                .newEvent()
                                .setTitle("支付成功-用户状态").setEventId(99000)
                                .setParams(RequestBuilder.getInstance().newBuilder()
                                        .addParam("status", VipUtil.getVipLevel(context, true) <= 0 ? "1" : "2").build())
                                .send(context);
                        tip = ResourceUtil.getString(context, R.string.pay_over_success);
                        PU.saveOrder(getCheckedOrderItem(), context);
                        // commit writes synchronously here, while case 1 uses apply for the same
                        // key.
                        userPrefs.edit().putInt(UserPrefs.getInstance().getUserId(context) + "HASEXPIRATION", 0).commit();
                        onPayFinished();
                        // Same split as case 1: paid without login leads to the pre-login marker
                        // and a status pull; logged in leads to a direct refresh.
                        if (!UserPrefs.getInstance().isLoggedIn(context)) {
                            SpM.put(context, "pay_pre_use_file", "user_pay_success", true);
                            SpM.put(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            pullVipStatusFromServer();
                        } else {
                            onPaySuccessRefresh();
                        }
                    } else if (type == 1) {
                        tip = ResourceUtil.getString(context, R.string.pay_cancel);
                    } else if (type == 2) {
                        tip = ResourceUtil.getString(context, R.string.pay_over_exception1);
                    }
                    if (!TextUtils.isEmpty(tip)) {
                        ToastUtil.show(context, tip);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Formats at most two decimals and drops trailing zeros: 24.0 shows as "24" and 19.8 as
     * "19.8".
     */
    private final NumberFormat priceFormat = new DecimalFormat("#.##");
    /**
     * Set by buildPayInfo when the applied ticket is payable and not type 4; onPayFinished then
     * reports discountTicket.
     */
    public boolean hasDiscountTicket = false;
    /**
     * Order type and group id asked for through the check_order and check_order_ty extras.
     * filterOrderList uses them to preselect an item.
     */
    private String checkOrderId = null;
    private String checkOrderType = null;
    /**
     * False while the guide dialog from checkIntelligentDialog is open. Until it closes, the
     * coupon banner stays untouched and the intelligent discount stays out of the price. Both
     * dialog buttons set it back to true.
     */
    private boolean directCheckIntelligent = true;
    /**
     * Type 103 items split off the main list when cycle payment is enabled; noAdAdapter displays
     * them.
     */
    private final List<OrderItemBean> noAdOrderList = new ArrayList<>();
    /**
     * Parcel-made copies of the tickets in ticketResponse. Usable flags are changed on these
     * copies only, and the ticket page receives them as JSON.
     */
    private final ArrayList<TicketBean> ticketList = new ArrayList<>();
    /**
     * False until the first onResume. That first resume therefore does not request tickets again
     * right after parseGoods has done so.
     */
    private boolean resumedOnce = false;
    OrderItemBean lastOrderBi = null;
    /**
     * Time of the last report for each item. Reports for the same key within 1000 ms are dropped.
     */
    Map<OrderItemBean, Long> orderBiTimes = new HashMap<>();
    /**
     * Pay type goPay charges with. payForBI sets it even when its report is throttled, and goPay
     * returns early while it is still null.
     */
    PayTypeBean payTypeBi = null;
    Map<PayTypeBean, Long> payTypeBiTimes = new HashMap<>();

    /**
     * Success bookkeeping shared by both result paths. It marks pay behaviour, notifies the pay
     * settings endpoint and drops discount state and the selected coupon. It also reports the
     * discount-ticket use when buildPayInfo flagged one.
     */
    private void onPayFinished() {
        SpM.put(context, "USERINFO", "has_pay_behavior", true);
        PaySettingsClient.request(context, PaySettingsClient.buildUrl(context, "1"), new PaySettingsClient.Callback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.debug("PayMoreCountsActivity", "pushPayAction onSuccess: " + response);
            }
        });
        // With pangolinBean cleared, the next updatePayPrice no longer shows the floating guide.
        pangolinBean = null;
        showFreeTrialDialog = false;
        // Clears the coupon chosen in CouponManager, so a later order does not carry its ticket id
        // in putOrderJson.
        CouponManager.clearSelected();
        BiEventBuilder.getInstance()
                .newEvent()
                .setEventId(121000)
                .setValue(4)
                .build()
                .report(this.context);
        // Only set when the paid price used a payable ticket of a type other than 4; the ticket's
        // start time is sent as the parameter.
        if (hasDiscountTicket && discountTicket != null) {
            BiEventBuilder.getInstance()
                    .newEvent()
                    .setTitle("一元抢购使用优惠券购买会员")
                    .setEventId(57000).setValue(10).setExtra(discountTicket.getType())
                    .setParams("" + discountTicket.getStartTime())
                    .send(context);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain, so the page opens at its top; later focus changes
        // keep the user's scroll position.
        if (firstFocus && scrollView != null) {
            scrollView.scrollTo(0, 0);
            firstFocus = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In a multi-app environment the intent is forwarded to MainActivity through IpcHelper,
        // and this page finishes before any view is set up.
        if (DualaidApkInfoUser.isMultiApp()) {
            IpcHelper.forward(this, MainActivity.class.getName(), ".action.to.pay.ui", getIntent());
            finish();
            return;
        }

        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        DisplayUtil.lockOrientation(this);
        // context must be set before initView and enterNeedRefresh, which both use it throughout.
        context = this;
        packageName = getPackageName();
        userPrefs = getSharedPreferences("USERINFO", 0);
        // Writes "pronav" true to the "hello" preferences if it is not already set.
        initHelloPrefs();
        setContentView(R.layout.in8);
        payManager = new PayManagerHelper(context);

        alipayPrefs = getSharedPreferences("alipay", MODE_PRIVATE);
        // Looks up the same "alipay" file a second time; the editor is kept for the trade writes
        // in the handler.
        alipayEditor = context.getSharedPreferences("alipay", MODE_PRIVATE).edit();
        loggedIn = UserPrefs.getInstance().isLoggedIn(context);
        userId = UserPrefs.getInstance().getUserId(context);
        // The views must exist before enterNeedRefresh, which calls refreshUserInfo and
        // requestGoods, and those write to the views.
        initView();
        enterNeedRefresh(getIntent());
        // hasDiscountCoupon is set inside enterNeedRefresh, so this check has to come after it.
        // With a discount, the scene is recorded and the guide dialog may be shown.
        if (hasDiscountCoupon) {
            PayHelper.recordScene(context, 7);
            checkIntelligentDialog();
        }
        Log.d("PayMoreCountsActivity", "from = " + fromSource + ", " + hasDiscountCoupon);
        // Registers this activity with TicketNotifier.
        TicketNotifier.bind(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("PayMoreCountsActivity", "onNewIntent: ");
        // Asks the pay helper to refresh, copies the new extras into the stored intent so the
        // getIntent reads in enterNeedRefresh see them, and then reruns the entry setup.
        payManager.setNeedRefresh(true);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            getIntent().putExtras(bundle);
        }
        enterNeedRefresh(intent);
    }

    /**
     * Entry setup shared by onCreate and onNewIntent. It reads the source, order preselection,
     * ticket and ad extras and decides the ticket options. It may re-show a pay notification, then
     * refreshes the header, requests goods and binds the one-yuan views.
     */
    public void enterNeedRefresh(Intent intent) {
        // fromSource comes from the passed intent, while the other extras come from getIntent.
        // onNewIntent merges the extras first, so both sources agree.
        fromSource = intent.getStringExtra("from");
        checkOrderId = getIntent().getStringExtra("check_order");
        checkOrderType = getIntent().getStringExtra("check_order_ty");
        Log.d("PayMoreCountsActivity", "enterNeedRefresh: checkedOrderType=" + checkOrderId + ", " + checkOrderType);
        ticketId = getIntent().getStringExtra("ticketId");
        parseTicketFromIntent(intent);
        // With no ticket id and no parcelled ticket, the discount strategy may apply and the
        // generic ticket option follows it or a selected coupon. When a ticket was passed, the
        // option is off so that ticket is shown.
        if (TextUtils.isEmpty(ticketId) && checkedTicket == null) {
            hasDiscountCoupon = PayHelper.hasDiscount(context);
            hasTicketOption = hasDiscountCoupon || CouponManager.selectedCoupon != null;
        } else {
            hasTicketOption = false;
        }

        adPosition = getIntent().getIntExtra("ad_position", -1);
        adType = getIntent().getIntExtra("ad_type", -1);
        // An ad position means the page was reached from an ad. Free-trial builds start a trial
        // when no free uses remain.
        if (adPosition != -1) {
            hasAdPosition = true;
            if (TrialKeyConfig.isFreeTrialBuild()) {
                FTU ftu = FTU.getInstance(context);
                if (FSU.getInstance(context).getRemainingCount() == 0) {
                    ftu.startTrial(null);
                }
            }
        }

        // The trial-prompt switch arms the one-time back-press trial dialog.
        if (TrialKeyConfig.isTrialPromptEnabled()) {
            showFreeTrialDialog = true;//免费试用开关
        }
        String notice = getIntent().getStringExtra("notification");
        int noticeIndex = getIntent().getIntExtra("index", 0);
        Log.d("PayMoreCountsActivity", "notification = " + notice + ", index = " + noticeIndex + ", " + fromSource);
        // Only pay notifications with a positive index are reported and shown again.
        if (TextUtils.equals(notice, NotificationConstants.PAY_NOTIFICATION) && noticeIndex > 0) {
            BiEventBuilder.getInstance().newEvent().setModule(106)
                    .setEventId(1).setValue(noticeIndex).build().report(context);
            TicketNotifier.getInstance().showNotice(context, 1);
        }
        loadingDialog = LoadingDialog.getInstance();
        refreshUserInfo();
        requestGoods();
        payManager.bindViews(jumpToBuyView, remainingTimeView, timeStampView, oneYuanLayout);
        BiEventBuilder.getInstance()
                .newEvent()
                .setEventId(121000)
                .setValue(2)
                .build()
                .report(context);
    }

    /**
     * Example: fetched 60000 ms ago, cache not expired, cached string non-empty and not "[]" means
     * the string is parsed now and refreshed in the background. Fetched 130000 ms ago means the
     * loading view is shown and a fresh fetch starts. Without a network, only a toast is shown.
     */
    private void requestGoods() {
        if (!PhoneInfoUser.isNetworkConnected(this)) {
            ToastUtil.show(context, ResourceUtil.getString(context, R.string.umcsdk_network_error));
            return;
        }
        String vipPrice = PU.getVipPrice(this);
        // abs keeps the age non-negative when the clock was set backwards.
        long elapsedTime = Math.abs(System.currentTimeMillis() - lastPriceTime);
        boolean expired = PayHelper.priceCache.isExpired();
        Log.d("PayMoreCountsActivity", "vipPrice = " + vipPrice + "," + elapsedTime + ", " + expired);
        // cached goods are reused for two minutes
        if (!expired && elapsedTime <= 120000L && !TextUtils.isEmpty(vipPrice)
                && !vipPrice.equalsIgnoreCase("[]")) {
            parseGoods(vipPrice);
            // The cached list is already on screen, so the background refresh only renews stored
            // data for the next visit and does not redraw.
            TaskRunner.runAsync(this::prefetchPriceInfo);
        } else {
            showLoading(true);
            TaskRunner.runAsync(this::fetchPriceList);
        }
    }

    /**
     * Runs on a TaskRunner worker. It refreshes goods, reads the pay config and posts either the
     * decrypted text, a failure or an empty result to the main thread.
     */
    private void fetchPriceList() {
        OrderNetworkApi.instance.refreshGoods(context);
        String result = AppListManager.getInstance().getPayConfig(1);
        Log.d("PayMoreCountsActivity", "result = " + result);
        // Empty text and the fixed value "YWc=" are both treated as no data.
        if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("YWc=")) {
            // Only data that actually arrived starts the two-minute reuse window; a failed fetch
            // does not.
            lastPriceTime = System.currentTimeMillis();
            try {
                String decrypt = PU.decrypt(result, CommonData.AESKey, "utf-8");
                handler.post(() -> onPriceResponse(decrypt));
            } catch (Exception e) {
                e.printStackTrace();
                // Decryption errors end up here, on the main thread, with the same server-error
                // toast as empty data.
                handler.post(this::onPriceRequestFailed);
            }
        } else {
            handler.post(this::onPriceRequestEmpty);
        }
    }

    private void onPriceResponse(String decrypt) {
        showLoading(false);
        parseGoods(decrypt);
    }

    private void onPriceRequestFailed() {
        showLoading(false);
        ToastUtil.show(context, ResourceUtil.getString(context, R.string.server_exception));
    }

    private void onPriceRequestEmpty() {
        showLoading(false);
        ToastUtil.show(context, ResourceUtil.getString(context, R.string.server_exception));
    }

    /**
     * Refreshes goods and pay config in the background without parsing them or touching any view.
     */
    private void prefetchPriceInfo() {
        OrderNetworkApi.instance.refreshGoods(context);
        AppListManager.getInstance().getPayConfig(1);
    }

    /**
     * The order list is built first because pay-type handling, the price and the ticket request
     * all read the selected item.
     */
    private void parseGoods(String vipPrice) {
        initOrderInfoData(PU.parseOrders(vipPrice));
        initPayTypes();
        loadMyTickets();
    }

    /**
     * Resets both channel ids to -1, then shows each channel the server lists, checks the one
     * marked default and shows its tip if it has one. If neither type 1 nor type 2 was listed,
     * type 1 with id 1 is used. Each checked channel goes to payForBI, so payTypeBi names the
     * channel goPay will use.
     */
    private void initPayTypes() {
        PayChannelIds.alipayId = -1;
        PayChannelIds.wechatId = -1;
        GoodsPayType orderInfo = OrderNetworkApi.instance.getGoodsPayType(context);
        Log.d("PayMoreCountsActivity", "initJdData: orderInfo=" + orderInfo);
        if (orderInfo != null && orderInfo.getPayTypes() != null) {
            for (GoodsPayType.PayType goodsPayType : orderInfo.getPayTypes()) {
                int type = goodsPayType.getType();
                switch (type) {
                    case 1:
                        aliRadio.setChecked(goodsPayType.getDefaultChecked() == 1);
                        aliRadio.setVisibility(View.VISIBLE);
                        PayChannelIds.alipayId = goodsPayType.getId();
                        aliPayType = new PayTypeBean(context.getString(R.string.pay_type_alipay_1001), PayChannelIds.alipayId, goodsPayType.getChannel());
                        if (aliRadio.isChecked()) {
                            payForBI(aliPayType);
                        }
                        if (!TextUtils.isEmpty(goodsPayType.getTip())) {
                            aliTipView.setVisibility(View.VISIBLE);
                            aliTipView.setText(goodsPayType.getTip());
                        } else {
                            aliTipView.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        wechatRadio.setChecked(goodsPayType.getDefaultChecked() == 1);
                        wechatRadio.setVisibility(View.VISIBLE);
                        PayChannelIds.wechatId = goodsPayType.getId();
                        wechatPayType = new PayTypeBean(context.getString(R.string.wx), PayChannelIds.wechatId, goodsPayType.getChannel());
                        if (wechatRadio.isChecked()) {
                            payForBI(wechatPayType);
                        }
                        if (!TextUtils.isEmpty(goodsPayType.getTip())) {
                            wechatTipView.setVisibility(View.VISIBLE);
                            wechatTipView.setText(goodsPayType.getTip());
                        } else {
                            wechatTipView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
        // Fallback when the server listed no known channel: type 1 is shown, checked and given id
        // 1.
        if (PayChannelIds.alipayId == -1 && PayChannelIds.wechatId == -1) {
            aliRadio.setChecked(true);
            aliRadio.setVisibility(View.VISIBLE);
            PayChannelIds.alipayId = 1;
            aliPayType = new PayTypeBean(context.getString(R.string.pay_type_alipay_1001), PayChannelIds.alipayId);
            payForBI(aliPayType);
        }
    }

    /**
     * Shows the discount banner when no ticket was passed or chosen and a discount strategy
     * applies. It fills in the title, the content with the value enlarged and the validity. Cycle
     * items and groups without a discount hide the banner.
     */
    private void showDiscountCouponView() {
        // While the guide dialog is open nothing changes here. The dialog's listener calls
        // updatePayPrice again once it closes.
        if (!directCheckIntelligent) {//初始隐藏
            Log.d("PayMoreCountsActivity", "showDiscountCouponView: isDirectCheckIntelligent = false");
            return;
        }
        boolean showPangolin = TextUtils.isEmpty(ticketId) && checkedTicket == null && hasDiscountCoupon;
        couponLayout.setVisibility(showPangolin ? View.VISIBLE : View.GONE);
        // The discount bean is dropped whenever the banner is hidden, so the floating guide hides
        // as well.
        if (!showPangolin) {
            pangolinBean = null;
        }
        LogUtil.debug("PayMoreCountsActivity", "showDiscountCouponView: showPangolin = " + showPangolin + ", " + hasDiscountCoupon);
        if (showPangolin && hasDiscountCoupon) {
            GlideUtil.loadAsBackground(context, ImageUrls.getBackgroundUrl(), 0, couponLayout);
            TextView discountTitle = findViewById(R.id.discount_title);
            TextView discountContent = findViewById(R.id.discount_content);
            TextView discountCountdown = findViewById(R.id.discount_countdown_time);

            PangolinDiscountBean bean = PayHelper.getDiscountBean(context);
            OrderItemBean orderItem = getCheckedOrderItem();
            if (bean != null && orderItem != null) {
                boolean isCycle = TextUtils.equals(orderItem.getType(), "107");
                boolean hasDiscount = PayHelper.isDiscountAvailable(context, Integer.parseInt(orderItem.getGroupId()));
                SpM.get(context, "pangolin_intelligent", "discount_dialog_show_time", 0L);

                // The banner shows only for non-cycle items whose group has a discount;
                // loadPangolinGuide prepares the floating guide for it.
                if (hasDiscount && !isCycle) {
                    loadPangolinGuide();
                    discountTitle.setText(bean.getTitle());
                    // Discount type 2 takes the discount unit; any other type takes the currency
                    // unit.
                    String discountUnit = getString(bean.getDiscountType() == 2 ? R.string.discount : R.string.my_vip_rmb);
                    JsonObject dynamicDiscount = bean.getDynamicDiscount();
                    float dynamicDiff = 0;
                    // A per-group map takes priority. If the map exists but has no entry for the
                    // selected group id, the value stays 0. Without a map, the flat discount value
                    // is used.
                    if (dynamicDiscount != null) {
                        JsonElement element = dynamicDiscount.get(orderItem.getGroupId());
                        if (element != null) {
                            dynamicDiff = element.getAsFloat();
                        }
                    } else {
                        dynamicDiff = bean.getDiscountValue();
                    }
                    // Example: a value of 5.0 formats as "5", so the text becomes the content, a
                    // space, "5", a space and the unit, and the first "5" found gets a 33sp size
                    // span.
                    String discountStr = priceFormat.format(dynamicDiff);
                    String strFull = bean.getContent() + " " + discountStr + " " + discountUnit;
                    SpannableString spannableString = new SpannableString(strFull);
                    int indexStart = strFull.indexOf(discountStr);
                    if (indexStart != -1) {
                        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtil.spToPx(context, 33)), indexStart,
                                indexStart + discountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    discountContent.setText(spannableString);
                    // Whole days left, by integer division. 3.5 days gives 3, which is shown as a
                    // day count. 1.5 days gives 1, so a countdown ticking every second is started
                    // instead.
                    long remainingTime = DiscountManager.expiry.getRemaining() / DateUtils.DAY_IN_MILLIS;
                    Log.d("PayMoreCountsActivity", "showDiscountCouponView: remainingTime=" + remainingTime);
                    if (remainingTime > 2) {
                        discountCountdown.setText(R.string.valid_time_remaining);
                        discountCountdown.append(remainingTime + getString(R.string.days_unit));
                    } else {
                        long future = DiscountManager.expiry.getRemaining();
                        new CountDownTimer(future, DateUtils.SECOND_IN_MILLIS) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                discountCountdown.setText(context.getString(R.string.valid_time_remaining)
                                        .concat(TimeFormatUtil.formatSeconds(millisUntilFinished / 1000)));
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                    }

                } else {
                    couponLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refreshes the discount strategy after a payment. A non-empty reply re-reads
     * hasDiscountCoupon and redraws the price.
     */
    private void queryPangolinDiscount() {
        if (hasDiscountCoupon) {
            PayHelper.queryDiscount(context, new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("PayMoreCountsActivity", "queryPangolinDiscount onSuccess: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        hasDiscountCoupon = PayHelper.hasDiscount(context);
                        updatePayPrice();
                    }
                }

                @Override
                public void onFailed(String error) {
                    Log.d("PayMoreCountsActivity", "onFailed: " + error);
                }
            });
        }
    }

    /**
     * Fills both adapters from the filtered list and picks single-row or grid layouts. It applies
     * the selection, prices it, reports the selected item and installs the click handlers. It ends
     * by applying a ticket passed through the intent when no ticket id is pending.
     */
    private void initOrderInfoData(List<OrderItemBean> orderData) {
        ArrayList<OrderItemBean> orderBeans = filterOrderList(orderData);
        // null means the list was empty; filterOrderList has already shown the error.
        if (orderBeans == null) {
            return;
        }
        orderAdapter.upDateData(orderBeans);
        noAdAdapter.upDateData(noAdOrderList);
        noAdAdapter.setSingleRow(true);
        orderAdapter.setDisplayMode(PU.displayMode);
        PangolinDiscountBean discountBean = DiscountManager.getPangolinBean(context);
        boolean priority = discountBean != null && discountBean.getLayoutStyle() == 1;
        // A discount bean with layout style 1 or enabled cycle payment puts the main list in a
        // single row, matching the horizontal layout chosen in initView.
        orderAdapter.setSingleRow(priority
                || TrialKeyConfig.isCycleEnabled());
        OrderItemBean orderItemBean = getCheckedOrderItem();
        Log.d("PayMoreCountsActivity", "orderBean = " + orderItemBean);
        // containClick true skips the ticket re-check here; checkTicket at the end of this method
        // handles the ticket instead.
        orderItemSelected(orderItemBean, true);
        updatePayPrice();
        // Module 132 reports the selected item's id as the event id, and the report is forced.
        if (orderItemBean != null && !TextUtils.isEmpty(orderItemBean.getId())) {
            BiEventBuilder.getInstance()
                    .newEvent()
                    .setModule(132)
                    .setEventId(Integer.parseInt(orderItemBean.getId()))
                    .setForceReport()
                    .report(context);
        }
        // A click in the no-ad list clears selection in both lists, so exactly one item across
        // both is selected afterwards.
        noAdAdapter.setOnOrderClickListener(new OrderAdapter.OnOrderClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OrderItemBean orderItemBean = selectOrderItem(noAdAdapter, orderAdapter, position);
                if (orderItemBean != null && !orderItemBean.isMultiple()) {

                    try {
                        String id = orderItemBean.getId();
                        if (!TextUtils.isEmpty(id)) {
                            BiEventBuilder.getInstance().newEvent()
                                    .setModule(132).setEventId(Integer.parseInt(id))
                                    .build()
                                    .report(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    orderForBI(orderItemBean);
                    // Discount availability is recomputed for the new item before
                    // orderItemSelected and updatePayPrice read it.
                    hasDiscountCoupon = PayHelper.hasDiscount(context);
                    hasTicketOption = hasDiscountCoupon || CouponManager.selectedCoupon != null;
                    orderItemSelected(orderItemBean, false);
                    updatePayPrice();
                }
            }

            @Override
            public void onDecrease(View view, int position) {
            }

            @Override
            public void onIncrease(View view, int position) {
            }
        });
        orderAdapter.setOnOrderClickListener(new OrderAdapter.OnOrderClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // -1 is a click that matched no adapter position; it is ignored.
                if (position == -1) {
                    return;
                }

                OrderItemBean orderItemBean = selectOrderItem(orderAdapter, noAdAdapter, position);
                if (orderItemBean != null && !orderItemBean.isMultiple()) {

                    try {
                        String id = orderItemBean.getId();
                        if (!TextUtils.isEmpty(id)) {
                            BiEventBuilder.getInstance().newEvent()
                                    .setModule(132).setEventId(Integer.parseInt(id))
                                    .build()
                                    .report(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    orderForBI(orderItemBean);
                    hasDiscountCoupon = PayHelper.hasDiscount(context);
                    hasTicketOption = hasDiscountCoupon || CouponManager.selectedCoupon != null;
                    orderItemSelected(orderItemBean, false);
                    updatePayPrice();
                }
            }

            // Quantity items: lowers the count, with 0 as the floor, and keeps the item selected
            // only while its count is above 0. Items already at count 0 are deselected first.
            @Override
            public void onDecrease(View view, int orderListPosition) {//effect when type is batch
                List<OrderItemBean> items = orderAdapter.getDatas();
                for (OrderItemBean orderItemBean : items) {
                    if (orderItemBean.getCount() == 0) {
                        orderItemBean.setSelected(false);
                    }
                }
                OrderItemBean orderItemBean = items.get(orderListPosition);
                int value = orderItemBean.getCount();
                // Decreasing below 0 is ignored, so the ticket and price stay as they are.
                if (value == 0) {
                    return;
                }
                orderItemBean.setCount(value - 1);
                orderItemBean.setSelected(orderItemBean.getCount() > 0);
                orderAdapter.notifyDataSetChanged();
                checkTicketForOrder(orderItemBean);
                updatePayPrice();
            }

            // Raises the count by one and selects the item, then re-checks the ticket and the
            // price. For example, a count of 1 becomes 2, and getBatchOrderInfo then sends num 2.
            @Override
            public void onIncrease(View view, int orderListPosition) {//effect when type is batch
                List<OrderItemBean> items = orderAdapter.getDatas();
                for (OrderItemBean orderItemBean : items) {
                    if (orderItemBean.getCount() == 0) {
                        orderItemBean.setSelected(false);
                    }
                }

                OrderItemBean orderItemBean = items.get(orderListPosition);
                orderItemBean.setCount(orderItemBean.getCount() + 1);
                orderItemBean.setSelected(orderItemBean.getCount() > 0);
                orderAdapter.notifyDataSetChanged();
                checkTicketForOrder(orderItemBean);
                updatePayPrice();
            }
        });

        Log.d("PayMoreCountsActivity", "initOrderInfoData: ticketId = " + ticketId);
        if (TextUtils.isEmpty(ticketId)) {
            checkTicket(true);
        }
    }

    /**
     * Keeps a single selection across both adapters. A multiple-quantity item returns null and
     * leaves both lists as they were. Any other click clears the selection and count in both
     * lists, selects the clicked item and redraws both lists.
     */
    private OrderItemBean selectOrderItem(BaseRecyclerAdapter<OrderItemBean> clickedAdapter,
                                          BaseRecyclerAdapter<OrderItemBean> otherAdapter, int position) {
        List<OrderItemBean> clickedList = new ArrayList<>();
        if (clickedAdapter != null) {
            clickedList = clickedAdapter.getDatas();
        }
        List<OrderItemBean> otherList = new ArrayList<>();
        if (otherAdapter != null) {
            otherList = otherAdapter.getDatas();
        }
        OrderItemBean clickItem = clickedList.get(position);
        if (clickItem.isMultiple()) {
            return null;
        }
        for (OrderItemBean item : clickedList) {
            item.setSelected(false);
            item.setCount(0);
        }
        for (OrderItemBean item : otherList) {
            item.setSelected(false);
            item.setCount(0);
        }
        clickItem.setSelected(true);
        clickedAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
        return clickItem;
    }

    /**
     * Drops types 100 and 101 and preselects an item from check_order and check_order_ty, or the
     * first item when neither is set. It routes type 103 and cycle items and sets the cycle price
     * text. An empty or null input shows a server error and returns null.
     */
    private ArrayList<OrderItemBean> filterOrderList(List<OrderItemBean> orderItemBeans) {
        if (orderItemBeans == null || orderItemBeans.isEmpty()) {
            showLoading(false);
            ToastUtil.show(context, ResourceUtil.getString(context, R.string.server_exception));
            return null;
        }

        boolean oneSelected = false;
        ArrayList<OrderItemBean> orderBeans = new ArrayList<>();
        OrderItemBean checkedItem = null;
        for (int index = 0; index < orderItemBeans.size(); index++) {
            OrderItemBean orderItemBean = orderItemBeans.get(index);
            String type = orderItemBean.getType();
            // Types 100 and 101 are never offered here; goPay also refuses them.
            if (TextUtils.equals(type, "101")
                    || TextUtils.equals(type, "100")) {
                continue;
            }

            boolean isCycle = TextUtils.equals(type, "107");
            // With check_order set, items whose type equals it are selected: by group id when
            // check_order_ty is set, otherwise only the first such item. Other non-cycle items are
            // selected when their group id equals check_order. Without check_order, only the first
            // item is preselected.
            if (!TextUtils.isEmpty(checkOrderId)) {
                if (TextUtils.equals(checkOrderId, orderItemBean.getType())) {
                    if (!TextUtils.isEmpty(checkOrderType)) {
                        if (TextUtils.equals(checkOrderType, orderItemBean.getGroupId())) {
                            orderItemBean.setSelected(true);
                            checkedItem = orderItemBean;
                            oneSelected = true;
                        }
                    } else {
                        orderItemBean.setSelected(!oneSelected);
                        if (!oneSelected) {
                            oneSelected = true;
                        }
                    }
                } else if (!isCycle) {
                    orderItemBean.setSelected(TextUtils.equals(orderItemBean.getGroupId(), checkOrderId));
                }
            } else {
                orderItemBean.setSelected(index == 0);
            }
            // With cycle payment enabled, type 103 items go to the no-ad list. Cycle items are
            // dropped when the stored cycle status is 2. Everything else goes to the main list.
            if (TrialKeyConfig.isCycleEnabled() && TextUtils.equals(type, "103")) {
                noAdOrderList.add(orderItemBean);
            } else if (SpM.get(context, "USERINFO", "cycle_payment_status", 0) != 2 || !isCycle) {
                if (isCycle) {
                    // Cycle price text is the currency unit, the cycle amount and "/月". For an
                    // amount of 15 that is the unit, "15" and "/月".
                    float cycleAmount = Float.parseFloat(PU.getCycleAmount(context, orderItemBean));
                    orderItemBean.setPriceText(getString(R.string.monetary_unit_yuan)
                            + priceFormat.format(cycleAmount) + "/月");
                    GlobalConfigBean configData = GlobalConfig.getConfig(context);
                    if (configData != null && configData.getData() != null) {
                        // Appends the renew-manager entry to the rights row when the global config
                        // turns renewal management on.
                        setCycleStatus2(configData.getData().getCycleRenewMgr() == 1);
                    }
                }
                if (orderItemBean.isSelected()) {
                    checkedItem = orderItemBean;
                }
                // A multiple-quantity item in the first position starts with a count of 1, so the
                // batch total is not 0.
                if (index == 0 && orderItemBean.isMultiple()) {
                    orderItemBean.setCount(1);
                }
                orderBeans.add(orderItemBean);
            }
        }
        // If no item in the main list ended up selected, the first one is selected so there is a
        // price to show.
        if (!orderBeans.isEmpty() && checkedItem == null) {
            orderBeans.get(0).setSelected(true);
        }
        return orderBeans;
    }

    /**
     * Keeps checkedTicket only when the new order is in its id list and applyTicketLabel accepts
     * it. Otherwise the ticket is dropped and the ticket list is rebuilt for the new order, which
     * may pick another usable ticket.
     */
    private void checkTicketForOrder(OrderItemBean orderItemBean) {
        Log.d("PayMoreCountsActivity", "onItemClick: checkedTicketBean=" + checkedTicket);
        if (checkedTicket == null) {
            if (ticketGroup != null) {
                ticketGroup.setVisibility(View.GONE);
            }
            refreshTickets(ticketResponse);
        } else {
            String selectId = orderItemBean.getId();
            boolean contains = checkedTicket.getOrderIds().contains(selectId);
            Log.d("PayMoreCountsActivity", "contains = " + contains);

            if (!contains) {
                checkedTicket = null;
                refreshTickets(ticketResponse);
            } else if (!applyTicketLabel(false)) {
                checkedTicket = null;
                refreshTickets(ticketResponse);
            }
        }
    }

    /**
     * 获取选定的OrderItemBean实例
     *
     * @return OrderItemBean
     */
    private OrderItemBean getCheckedOrderItem() {
        // Searches the main list first, then the no-ad list, and returns the first selected item.
        // It returns null before goods load.
        if (orderAdapter != null) {
            for (int loop = 0; loop < orderAdapter.getDatas().size(); loop++) {
                OrderItemBean orderItem = orderAdapter.getDatas().get(loop);
                if (orderItem.isSelected()) {
                    return orderItem;
                }
            }
        }
        if (noAdAdapter != null) {
            for (OrderItemBean orderItem : noAdAdapter.getDatas()) {
                if (orderItem.isSelected()) {
                    LogUtil.debug("PayMoreCountsActivity", "mNoAdOrderAdapter: orderItemNewBean=" + orderItem);
                    return orderItem;
                }
            }
        }
        return null;
    }

    private void initView() {
        ImageView back = findViewById(R.id.pay_nav_back);
        back.setOnClickListener(this);
        back.setTag(TAG_BACK);
        TextView payTitle = findViewById(R.id.pay_nat_title);
        TextView chosenVipType = findViewById(R.id.tv_chosen_vip_type);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            payTitle.setText(title);
        }
        contactButton = findViewById(R.id.contact_customer_service);
        contactButton.setOnClickListener(this);

        ViewGroup mainLayout = findViewById(R.id.paying_main_layout);
        RelativeLayout layoutVip = findViewById(R.id.ll_member);
        PangolinDiscountBean discountBean = DiscountManager.getPangolinBean(context);
        boolean priority = discountBean != null && discountBean.getLayoutStyle() == 1;

        // If the layout has no member header, one of two header layouts is inflated and inserted
        // at index 0 of the main layout. The lookup is then repeated to get it.
        if (layoutVip == null) {
            int layoutId = !priority && !TrialKeyConfig.isLocalAppBuild() ? R.layout.bj : R.layout.bk;
            mainLayout.addView(LayoutInflater.from(context)
                    .inflate(layoutId, null), 0);
            layoutVip = findViewById(R.id.ll_member);
        }
        if (TrialKeyConfig.isLocalAppBuild()) {
            payTitle.setText(R.string.local_app_vip);
            chosenVipType.setText(R.string.open_local_app_vip);
            vipIconView = findViewById(R.id.iv_vip_icon);
            noAdIconView = findViewById(R.id.iv_no_ad_icon);
        }
        ImageView shareBottom = findViewById(R.id.iv_gift);
        shareBottom.setOnClickListener(this);
        shareBottom.setTag(TAG_SHARE);
        shareBottom.setVisibility(getIntent().getBooleanExtra("showShare", false) ? View.VISIBLE : View.GONE);
        int shareIcon;
        // Shows the share icon unless this user's share_sign is 12 or sharing is disabled. In that
        // case the icon gets TAG_TO_GAME and opens the launcher instead.
        if (alipayPrefs.getInt("share_sign" + UserPrefs.getInstance().getUserId(context), -1) != 12
                && PU.isShareEnabled(context)) {
            shareIcon = R.drawable.jg4;
        } else {
            shareIcon = R.drawable.wn9;
            shareBottom.setTag(TAG_TO_GAME);
        }
        shareBottom.setImageResource(shareIcon);
        layoutVip.setTag(TAG_USERCENTER);
        layoutVip.setOnClickListener(this);
        avatarView = findViewById(R.id.icon_pay_main);
        sexIconView = findViewById(R.id.pay_iv_sex);
        nameView = findViewById(R.id.user_name);
        vipTimeView = findViewById(R.id.tv_time);
        noAdTimeView = findViewById(R.id.tv_no_ad_time);
        splitLine = findViewById(R.id.split_line);
        freeTrialView = findViewById(R.id.tv_free_trial);
        freeTrialView.setOnClickListener(this);
        freeTrialView.setTag(TAG_FREE_TRIAL);
        // The short-trial switch decides whether the trial text names 1 day or 3.
        int days = TrialKeyConfig.isShortTrial() ? 1 : 3;
        freeTrialView.setText(String.format(getString(R.string.free_trial_three_days), days));
        progressLayout = findViewById(R.id.progress_layout);
        progressImage = findViewById(R.id.progerss_img);
        payPriceView = findViewById(R.id.tv_pay_price);
        discountAmountView = findViewById(R.id.tv_discount_amount);
        oldPriceView = findViewById(R.id.tv_old_price);

        TextView payButton = findViewById(R.id.tv_sure_for_pay);
        payButton.setTag(TAG_PAY);
        payButton.setOnClickListener(this);
        ticketGroup = findViewById(R.id.ticket_group);
        chosenTicketView = findViewById(R.id.tv_chosen_ticket);
        chosenTicketView.setTag(TAG_REPLACE);
        chosenTicketView.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollView);
        aliRadio = findViewById(R.id.pay_type_ali);
        wechatRadio = findViewById(R.id.pay_type_wechat);
        aliTipView = findViewById(R.id.ali_pay_tip);
        wechatTipView = findViewById(R.id.wechat_pay_tip);
        // Both radios start hidden; initPayTypes shows the channels the server lists.
        aliRadio.setChecked(true);
        aliRadio.setVisibility(View.GONE);
        wechatRadio.setVisibility(View.GONE);
        aliRadio.setTag(TAG_ALI_PAY_ITEM);
        wechatRadio.setTag(TAG_WX_PAY_ITEM);
        aliRadio.setOnClickListener(this);
        wechatRadio.setOnClickListener(this);
        RecyclerView orderRecyclerView = findViewById(R.id.order_recycle_view);
        RecyclerView noAdOrderRecyclerView = findViewById(R.id.no_ad_order_recycle_view);
        // A three-column grid for the default layout. Otherwise both lists scroll horizontally,
        // and the no-ad list and its label become visible.
        if (!priority && !TrialKeyConfig.isCycleEnabled()) {
            orderRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        } else {
            orderRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL,
                    false));
            noAdOrderRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL,
                    false));
            View onlyNoAdView = findViewById(R.id.tv_only_open_no_ad);
            noAdOrderRecyclerView.setVisibility(View.VISIBLE);
            onlyNoAdView.setVisibility(View.VISIBLE);
        }
        orderAdapter = new OrderAdapter(context, R.layout.sr4,
                new ArrayList<>());
        noAdAdapter = new OrderAdapter(context, R.layout.sr4,
                new ArrayList<>());
        orderRecyclerView.setAdapter(orderAdapter);
        noAdOrderRecyclerView.setAdapter(noAdAdapter);
        protocolView = findViewById(R.id.vip_user_protocol);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        couponLayout = findViewById(R.id.pangolin_intelligent_coupon);
        oneYuanLayout = findViewById(R.id.rl_one_yuan_buy);
        oneYuanLayout.setVisibility(View.GONE);
        remainingTimeView = findViewById(R.id.time_start_or_remaining);
        timeStampView = findViewById(R.id.time_stamp);
        jumpToBuyView = findViewById(R.id.tv_jump_to_buy);
        timeStampView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jq, 0);
        cyclePayRuleView = findViewById(R.id.cycle_pay_rule);
        cancelCyclePayView = findViewById(R.id.tv_cancel_cycle_pay);
        cancelCyclePayView.setOnClickListener(this);
        RecyclerView rightRecycler = findViewById(R.id.vip_right_recycler);
        rightsAdapter = new BaseRecyclerAdapter<VipRightBean>(context,
                R.layout.my7,
                new ArrayList<VipRightBean>()) {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(v -> onRightItemClick(holder, v));
                return holder;
            }

            private void onRightItemClick(BaseViewHolder holder, View v) {
                // Position 4 is the renew-manager entry that setCycleStatus2 adds only when
                // renewal management is on. A click hands the first type 107 item to
                // CyclePayHolder and opens the manager page if a renew item is set.
                if (holder.getAdapterPosition() == 4) {
                    BiReport.builder().clickView(getPageName(), getPageName() + "-续费管理icon");
                    if (orderAdapter != null) {
                        for (OrderItemBean item : orderAdapter.getDatas()) {
                            if (TextUtils.equals(item.getType(), "107")) {
                                CyclePayHolder.instance.setRenewItem(item);
                                break;
                            }
                        }
                    }
                    if (CyclePayHolder.instance.getRenewItem() != null) {
                        startActivity(new Intent(context, CyclePayManagerActivity.class));
                    }
                }
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                if (mDatas != null) {
                    // Each cell gets the screen width divided by the item count, or by 4.5 when
                    // there are more than four. On a 1080 px screen that is 270 px for four items
                    // and 240 px for five.
                    int width = (int) (DisplayUtil.getScreenWidth(mContext) / (mDatas.size() > 4 ? 4.5 : mDatas.size()));
                    holder.itemView.getLayoutParams().width = width;
                    Log.d("PayMoreCountsActivity", "onBindViewHolder: " + width + ", " + position);
                    VipRightBean feature = mDatas.get(position);
                    ImageView iv = (ImageView) holder.getView(R.id.item_img);
                    TextView tv = (TextView) holder.getView(R.id.item_describe);
                    iv.setImageResource(feature.getDrawableRes());
                    tv.setTextColor(context.getResources().getColor(R.color.color_333333));
                    tv.setText(feature.getVipRight());
                }
            }
        };
        rightRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rightRecycler.setHasFixedSize(true);
        rightRecycler.setAdapter(rightsAdapter);
        // Starts with the four basic rights; filterOrderList may rebuild the row with the renew
        // entry.
        setCycleStatus2(false);
    }

    /**
     * Builds the rights row from four fixed entries plus a renew-manager entry when isRenew is
     * true, and reports its exposure. The adapter is only updated once it exists.
     */
    private void setCycleStatus2(boolean isRenew) {
        List<VipRightBean> data = new ArrayList<>();
        data.add(new VipRightBean(R.drawable.tw7, context.getString(R.string.app_multi)));
        data.add(new VipRightBean(R.drawable.xp7, context.getString(R.string.remove_ad)));
        data.add(new VipRightBean(R.drawable.ki5, context.getString(R.string.lock_manager_name)));
        data.add(new VipRightBean(R.drawable.mh6, context.getString(R.string.pay_page_title8)));
        if (isRenew) {
            BiReport.builder().exposureView(getPageName(), getPageName() + "-续费管理");
            data.add(new VipRightBean(R.drawable.iz, context.getString(R.string.renew_manager)));
        }
        if (rightsAdapter != null) {
            rightsAdapter.upDateData(data);
        }
    }

    /**
     * 加载协议
     */
    private void initProtocol() {
        // Chooses the protocol text by whether the item is type 107. The user-protocol phrase, and
        // for 107 also the renewal phrase, become links that open WebActivity.
        OrderItemBean orderItem = getCheckedOrderItem();
        if (orderItem == null) {
            return;
        }
        boolean isContinuePay = TextUtils.equals(orderItem.getType(), "107");
        String text = getString(isContinuePay ? R.string.vip_and_auto_renewal_protocol : R.string.vip_user_protocol);
        SpannableString spannableString = new SpannableString(text);
        String userProtocol = getString(R.string.user_protocol);
        int start = text.indexOf(userProtocol);
        String autoRenewalProtocol = getString(R.string.auto_renewal_protocol);
        int autoStart = text.indexOf(autoRenewalProtocol);

        // A phrase not found in the text gets no span, so the text shows without a link.
        if (start != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    // Sets the tapped view's highlight colour to transparent, so the tapped span
                    // does not stay tinted.
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(context.getResources()
                                .getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.color_333333));
                }
            }, start, start + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (isContinuePay && autoStart != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("click_url", CommonData.URL_AUTO_RENEWAL_MAJIA);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(context.getResources()
                                .getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.color_333333));
                }
            }, autoStart, autoStart + autoRenewalProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        protocolView.setText(spannableString);
    }

    /**
     * Syncs VIP status with the loading view shown and no move to the game screen.
     */
    private void syncUserInfo(SharedPreferences userPreferences) {
        requestVipStatus(userPreferences, true, false);
    }

    /**
     * 传递服务器进行状态判定
     *
     * @param preferences 用户信息
     */
    public void requestVipStatus(SharedPreferences preferences, boolean draw, boolean gameTip) {
        // Posts the encrypted device parameters to the status URL and updates the stored VIP and
        // cycle state and the time views from the reply. draw shows the loading view. gameTip
        // forces the alternate URL and sends message 14 when done.
        String params = RequestParamsBuilder.getInstance().buildParams(preferences, context);
        // Empty parameters get a server-error toast and no request.
        if (TextUtils.isEmpty(params)) {
            ToastUtil.show(context, R.string.server_exception);
            return;
        }
        Log.d("PayMoreCountsActivity", "requestParams = " + params);
        String requestParams = AES.encrypt(params);
        if (draw) {
            showLoading(true);
        }
        String url = CommonData.switchDeviceUrl;
        boolean userStatus = UserPrefs.getInstance().getPrefBoolean(preferences, CommonData.USER_STATUS);
        Boolean payResult = SpM.get(context, "pay_pre_use_file", "user_pay_success", false);
        // paid before logging in, or coming back from the login page
        boolean diff = gameTip || (!userStatus && payResult.booleanValue());
        if (diff) {
            url = CommonData.diffloginUidUrl;
        }
        Log.d("PayMoreCountsActivity", "toServer: url = " + url + ", " + diff);
        final boolean finalDiff = diff;
        OkNetUtil.getInstance().post(url, requestParams, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d("PayMoreCountsActivity", "toServer success " + response);
                if (TextUtils.isEmpty(response)) {
                    Log.d("PayMoreCountsActivity", "server return empty");
                    showLoading(false);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int flag = jsonObject.optInt("flag");
                    int v_p = jsonObject.optInt("vip");
                    Log.d("PayMoreCountsActivity", "flag = " + flag + "v_p = " + v_p);
                    String endtime = jsonObject.optString("endtime");
                    String adEndTime = jsonObject.optString("ad_end_time");
                    String current = jsonObject.optString("current");
                    int isCycle = jsonObject.optInt("is_cycle");
                    int hasCycle = jsonObject.optInt("cycled");
                    int cycleStatus = getCycleStatus();
                    LogUtil.debug("PayMoreCountsActivity", "onSuccess: cycleStatus=" + cycleStatus);
                    // The local cycle status is overwritten only when the server value differs.
                    if (isCycle != cycleStatus) {
                        setCycleStatus(isCycle);
                    }

                    SpM.put(context, "USERINFO", "has_cycle_payment", hasCycle);
                    // Redraws the lists and price because cycle status changes which items show
                    // and how they price.
                    if (orderAdapter != null) {
                        orderAdapter.notifyDataSetChanged();
                        updatePayPrice();
                    }

                    // endtime is parsed as an int. Empty text and the literal "null" are skipped.
                    if (!TextUtils.isEmpty(endtime) && !"null".equalsIgnoreCase(endtime)) {
                        saveVipCloseTime(Integer.parseInt(endtime));
                        VipUtil.saveExpireTime(context, endtime);
                    }
                    if (!TextUtils.isEmpty(current)) {
                        saveServerCurrentTime(Integer.parseInt(current));
                    }
                    // On the alternate path the flag is ignored. The times are shown, a VIP level
                    // above 1 is stored and the method returns early, sending message 14 when
                    // gameTip is set.
                    if (finalDiff) {
                        if (TrialKeyConfig.isLocalAppBuild()) {
                            PayMoreUtil.instance.showVipTimeStyled(PayMoreCountsActivity.this, v_p, endtime, adEndTime,
                                    vipTimeView, noAdTimeView);
                        } else {
                            PayMoreUtil.instance.showVipTime(PayMoreCountsActivity.this, v_p, endtime, adEndTime,
                                    vipTimeView, noAdTimeView, nameView);
                        }
                        if (v_p > 1) {
                            UserPrefs.getInstance().setVipLevel(context, v_p);
                            UserPrefs.getInstance().setPayState(context, true);
                        }
                        showLoading(false);
                        if (gameTip) {
                            handler.removeMessages(14);
                            handler.sendEmptyMessage(14);
                        }
                        return;
                    }

                    // flag 1 takes the normal path below; any other flag only reaches the shared
                    // tail that hides loading.
                    if (flag == 1) {
                        UserPrefs.getInstance().setPrefInt(userPrefs, "USER_V001", v_p);
                        Log.d("PayMoreCountsActivity", "无其他设备登录该账号");
                        if (TrialKeyConfig.isLocalAppBuild()) {
                            PayMoreUtil.instance.showVipTimeStyled(PayMoreCountsActivity.this, v_p, endtime, adEndTime,
                                    vipTimeView, noAdTimeView);
                        } else {
                            PayMoreUtil.instance.showVipTime(PayMoreCountsActivity.this, v_p, endtime, adEndTime,
                                    vipTimeView, noAdTimeView, nameView);
                        }
                        if (v_p > 1) {
                            UserPrefs.getInstance().setVipLevel(context, v_p);
                            UserPrefs.getInstance().setPayState(context, true);
                            try {
                                // Example: endtime minus current is 345600 s, which is 4.0 days.
                                // That is above 3, so HASEXPIRATION is reset to 0. A difference of
                                // 172800 s gives 2.0 and leaves the flag alone.
                                int diffTime = Math.abs(Integer.parseInt(endtime) - Integer.parseInt(current));
                                double result = diffTime * 1.0 / 86400.0;
                                boolean diffResult = result > 3.0;
                                Log.d("PayMoreCountsActivity", "diffTime = " + diffTime + ", result = " + result + ", " +
                                        "diffResult = " + diffResult);
                                if (diffResult) {
                                    userPrefs.edit().putInt(UserPrefs.getInstance().getUserId(context) + "HASEXPIRATION",
                                            0).commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("PayMoreCountsActivity", "json exception");
                }
                // Also reached after a JSON error, so the loading view never stays up after a
                // reply.
                showLoading(false);
                if (gameTip) {
                    handler.removeMessages(14);
                    handler.sendEmptyMessage(14);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d("PayMoreCountsActivity", "failed = " + error);
                showLoading(false);
            }
        });
    }

    /**
     * Stored cycle payment status, 0 when unset. goPay treats 1 as blocking every purchase, and 2
     * blocks cycle purchases and hides cycle items.
     */
    private int getCycleStatus() {
        return SpM.get(context, "USERINFO", "cycle_payment_status", 0);
    }

    private void setCycleStatus(int status) {
        SpM.put(context, "USERINFO", "cycle_payment_status", status);
    }

    /**
     * 保存服务器时间
     *
     * @param serverCurrentTime 当前服务器时间
     */
    public void saveServerCurrentTime(int serverCurrentTime) {
        // Stores the server time from the status reply as an int in USERINFO.
        userPrefs.edit().putInt("vip_current_time", serverCurrentTime).apply();
    }

    /**
     * 保存会员到期时间
     *
     * @param closeTime 会员到期时间
     */
    public void saveVipCloseTime(int closeTime) {
        // Stores the VIP end time from the status reply as an int in USERINFO.
        userPrefs.edit().putInt("vip_close_time", closeTime).apply();
    }

    @Override
    protected void onResume() {
        StatsManager.onEnter(2);
        super.onResume();
        PayFlowManager.getInstance().attach(context);
        // The customer-service button only shows to active VIPs or monthly members.
        boolean showContact = VipUtil.isVipActive(context, false)
                || VipUtil.isMonthlyMember(context, false);
        contactButton.setVisibility(showContact ? View.VISIBLE : View.GONE);
        boolean isLoggedIn = UserPrefs.getInstance().isLoggedIn(context);
        String userId = UserPrefs.getInstance().getUserId(context);
        LogUtil.debug("PayMoreCountsActivity", "onResume: isLogin=" + loggedIn + " ,loginStatus=" + isLoggedIn);
        // Reloads the header when the login state, the refresh flag or the user id captured in
        // onPause changed.
        if (loggedIn != isLoggedIn || needRefresh || !TextUtils.equals(this.userId, userId)) {
            needRefresh = false;
            refreshUserInfo();
            CustomerServiceUtil.reload(context);
        }

        // The trial exposure is reported the first time the button is visible in this instance.
        if (!hideFreeTrialIfNeeded() && !freeTrialExposed) {
            freeTrialExposed = true;
            BiReport.builder().exposureView(getPageName(), getPageName() + "-免费试用");
        }
        // sameUser is false when the current id is empty or "0", or when a different real id was
        // stored before; the chosen ticket and source are then dropped. Example: stored "0" and
        // current "123" gives true. Stored "123" and current "456" gives false.
        boolean sameUser = (!TextUtils.isEmpty(userId)
                && !TextUtils.equals(userId, "0"))
                && (TextUtils.isEmpty(this.userId) || TextUtils.equals(this.userId, "0") || TextUtils.equals(this.userId, userId));
        if (!sameUser) {
            if (ticketGroup != null) {
                ticketGroup.setVisibility(View.GONE);
            }
            fromSource = null;
            checkedTicket = null;
            updatePayPrice();
        }
        Log.d("PayMoreCountsActivity", "onResume " + lastSource);
        // Later resumes reload tickets unless returning from the ticket page, and only when no
        // ticket was chosen, or the source is the ticket page, and no ticket id is pending. The
        // first resume and the return from the ticket page only reset lastSource.
        if (!TextUtils.equals("MyTicketActivity", lastSource) && resumedOnce
                && (checkedTicket == null || TextUtils.equals(fromSource, "MyTicketActivity"))
                && TextUtils.isEmpty(ticketId)) {
            loadMyTickets();
        } else {
            lastSource = "";
            resumedOnce = true;
        }

        // Handles a payment started without login that PayManager marks as pending. If PayManager
        // marks it finished, it is resumed; otherwise the server is asked for status. The pending
        // flag is cleared either way.
        boolean payWithNoLogin = SpM.get(context, "alipay", "pay_aciton_with_no_login", false);
        Log.d("PayMoreCountsActivity", "onResume: isWXPay=" + PayManager.wxPayPending);
        if (payWithNoLogin && PayManager.wxPayPending) {
            if (PayManager.wxPayFinished) {
                PayManager.pendingFlag = false;
                resumeWxPay();
                PayManager.wxPayFinished = false;
            } else {
                pullVipStatusFromServer();
            }
            PayManager.wxPayPending = false;
        }
        PayManager.getInstance().setFlag(false);
    }

    /**
     * Hides the trial button when trial access or a no-ad trial already exists, in no-ad trial
     * builds, or when the trial prompt is on and the back-press dialog has not yet been shown.
     * Returns whether it hid the button.
     */
    private boolean hideFreeTrialIfNeeded() {
        boolean adPayLabel = SpM.get(context, "alipay", "js2_show_free_trial", false);
        boolean noAdLabel = TrialKeyConfig.isNoAdTrialBuild();
        boolean showIfJs = noAdLabel || (TrialKeyConfig.isTrialPromptEnabled() && !adPayLabel);
        boolean hide = VipStatusManager.getInstance().hasTrialAccess(context)
                || VipUtil.isNoAdTrial(context)
                || showIfJs;
        freeTrialView.setVisibility(hide ? View.GONE : View.VISIBLE);
        return hide;
    }

    /**
     * Resumes with the saved pay info's channel only when both it and the last pay type exist.
     */
    private void resumeWxPay() {
        if (PayManager.payInfo != null && payType != null) {
            PayManager.getInstance().resumePay(context, payType.getId(), PayManager.payInfo.getChannelId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the orientation lock taken in onCreate.
        DisplayUtil.unlockOrientation(this);
        StatsManager.onExit(this, 2);
        // Captures the user id so onResume can notice an account switch made on another page.
        userId = UserPrefs.getInstance().getUserId(context);
        Log.d("PayMoreCountsActivity", "onPause: ");
        checkFromShortcutHome();
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkFromShortcutHome();
    }

    /**
     * Closes the page when it was opened from a shortcut and ShortcutState.pending is set, then
     * clears that state. It runs from both onPause and onStop.
     */
    private void checkFromShortcutHome() {
        String source = getIntent().getStringExtra("from");
        LogUtil.debug("PayMoreCountsActivity", "checkFromShortcutHome: from=" + source + ", " + ShortcutState.pending);
        if (TextUtils.equals(source, "shortcut") && ShortcutState.pending) {
            finishActivity();
            ShortcutState.clear();
        }
    }

    /**
     * Redraws the avatar, name, gender icon and VIP times from stored user data and syncs status
     * with the server when logged in. Logged-out users get the login prompt. The price is redrawn
     * in both cases.
     */
    private void refreshUserInfo() {
        loggedIn = UserPrefs.getInstance().isLoggedIn(context);
        if (loggedIn) {
            // The cached avatar file name is the cache dir plus "usericon" plus the user id; a
            // missing file falls back to a drawable.
            String iconPath = BitmapUtil.getCacheDir(context) + "usericon" + UserPrefs.getInstance().getUserId(context);
            Bitmap bmp = BitmapUtil.loadCached(iconPath, 400, 400);
            if (bmp != null) {
                avatarView.setImageBitmap(BitmapUtil.crop(bmp, 400, 400, 0, 0));
            } else {
                avatarView.setImageResource(TrialKeyConfig.isLocalAppBuild() ? R.drawable.i9 : R.drawable.ff2);
            }
            String nickname = UserPrefs.getInstance().getPrefString(userPrefs, CommonData.USER_NICKNAME);

            if (TextUtils.isEmpty(nickname)) {
                String phoneNumber = UserPrefs.getInstance().getPrefString(userPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(phoneNumber)) {
                    nameView.setText(ResourceUtil.getString(context, R.string.has_login));
                } else {
                    // Masks the middle digits: "12345678901" shows as "123****8901".
                    nickname = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                    nameView.setText(nickname);
                }
            } else {
                nameView.setText(nickname);
            }
            int sex = UserPrefs.getInstance().getPrefInt(userPrefs, CommonData.USER_SEX);
            sexIconView.setVisibility(View.VISIBLE);
            // Sex 1 and 2 pick an icon; any other value hides it.
            if (sex == 1) {
                sexIconView.setImageResource(R.drawable.hd5);
            } else if (sex == 2) {
                sexIconView.setImageResource(R.drawable.au7);
            } else {
                sexIconView.setVisibility(View.GONE);
            }
            // Starts the server sync, which may redraw the VIP times once the reply arrives.
            syncUserInfo(userPrefs);
        } else {
            avatarView.setImageResource(TrialKeyConfig.isLocalAppBuild() ? R.drawable.i9 : R.drawable.lz3);
            nameView.setText(R.string.login_now);
            sexIconView.setVisibility(View.GONE);
            Log.d("PayMoreCountsActivity", "statusChanged: " + VipUtil.isNoAdTrial(context) + ", " + VipUtil.isNoAdActive(context));
            noAdTimeView.setVisibility(View.GONE);
            if (splitLine != null) {
                splitLine.setVisibility(View.GONE);
            }
        }

        // Only the local-app header has these icons. Levels above 0 other than 4 hide the no-ad
        // icon and show the VIP icon only for level 5. Otherwise both icons show while VIP is not
        // opened, and the no-ad icon also needs no ad-free cycle.
        if (noAdIconView != null && vipIconView != null) {
            int vipLevel = UserPrefs.getInstance().getPrefInt(userPrefs, "USER_V001");
            if (vipLevel > 0 && vipLevel != 4) {
                GameUtil.setViewVisible(noAdIconView, false);
                GameUtil.setViewVisible(vipIconView, vipLevel == 5);
            } else {
                GameUtil.setViewVisible(vipIconView, !PU.isVipOpened(context));
                GameUtil.setViewVisible(noAdIconView, !PU.isVipOpened(context)
                        && !VipUtil.isAdFreeCycle(context));
            }
        }

        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
            updatePayPrice();
        }
        // Draws the times from the locally known VIP type with empty end times; a server reply may
        // redraw them.
        if (TrialKeyConfig.isLocalAppBuild()) {
            PayMoreUtil.instance.showVipTimeStyled(this, VipUtil.getVipType(context), "", "",
                    vipTimeView, noAdTimeView);
        } else {
            PayMoreUtil.instance.showVipTime(this, VipUtil.getVipType(context), "", "",
                    vipTimeView, noAdTimeView, nameView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The contact and cancel-cycle views are matched by id before the tag switch. initView
        // gives them no tag, so the method returns right after.
        if (id == R.id.contact_customer_service) {
            BiReport.builder().clickView(getPageName(),
                    getPageName() + "-顶部右上角-联系客服icon");
            CustomerServiceUtil.openService(context);
        } else if (id == R.id.tv_cancel_cycle_pay) {
            PU.openCancelCycle(context);
        }
        if (v.getTag() == null) {
            return;
        }
        // Tags are Integer values, so parsing their text gives back the TAG_ constant.
        int tag = Integer.parseInt(v.getTag().toString());
        Log.d("PayMoreCountsActivity", "onClick: tag=" + tag);
        switch (tag) {
            case TAG_BACK:
                debugLog("BACK_TAG.....");
                hideKeyboard(v);
                onBackPressed();
                break;
            case TAG_PAY:
                // Taps within 1000 ms of the previous one are ignored.
                if (GameUtil.isQuickClick(1000)) {
                    return;
                }

                if (!PhoneInfoUser.isNetworkConnected(this)) {
                    ToastUtil.show(context, ResourceUtil.getString(context, R.string.umcsdk_network_error));
                    return;
                }

                OrderItemBean orderItemBean = getCheckedOrderItem();
                // A monthly member buying type 102 or 107 goes through PayFlowManager flow 5,
                // which asks for confirmation before sureForPay; everyone else pays directly.
                boolean firstBuyVip = VipUtil.isMonthlyMember(context, false) && orderItemBean != null
                        && (TextUtils.equals(orderItemBean.getType(), "102")
                        || TextUtils.equals(orderItemBean.getType(), "107"));
                if (firstBuyVip) {
                    PayFlowManager.getInstance().start(context, 5, new PayFlowManager.Callback() {
                        private void confirmPay() {
                            sureForPay();
                        }

                        @Override
                        protected void onConfirmed() {
                            handler.post(this::confirmPay);
                        }

                        @Override
                        protected void onCancelled() {
                        }
                    }, new PayManager.PayListener() {
                        @Override
                        public void onPayStatus(int status) {
                            // Status 4 marks the flow's payment as pending and the flow as active
                            // in PayFlowManager.
                            if (status == 4) {
                                PayFlowManager.getInstance().setPayPending(true);
                                PayFlowManager.getInstance().setFlowActive(true);
                            }
                        }

                        @Override
                        public void onPayStart() {
                            showLoading(true);
                        }

                        @Override
                        public void onPayFinish(Map<String, Object> map) {
                            try {
                                LogUtil.debug("PayMoreCountsActivity", "payFinish: map=" + map);
                                if (map == null) {
                                    return;
                                }
                                // Copies the flow's amount, pay type and order into the fields the
                                // handler reads, before any message is sent.
                                payAmount = PayFlowManager.getInstance().payAmount;
                                payType = PayFlowManager.getInstance().payTypeBean;
                                orderBean = PayFlowManager.getInstance().orderItem;
                                int type = (Integer) map.get("type");
                                Object result = map.get("result");
                                Object object = map.get("object");
                                Object sceneId = map.get("sceneId");
                                LogUtil.debug("PayMoreCountsActivity", "payFinish: type = " + type + ", result = " + result);
                                boolean isSuccess = false;
                                if (type == 1) {
                                    Message msg = handler.obtainMessage(1);
                                    msg.obj = object;
                                    handler.sendMessage(msg);
                                    isSuccess = TextUtils.equals((String) result, "9000");
                                } else if (PayType.isWxPay(type) || sceneId != null && ((Integer) sceneId).intValue() == 6) {
                                    Message msg = handler.obtainMessage(10);
                                    int code = result == null ? 2 : (Integer) result;
                                    msg.arg1 = code;
                                    handler.sendMessage(msg);
                                    if (code == 0) {
                                        isSuccess = true;
                                    }
                                }
                                // Successful flow payments are also reported as event 89000 with
                                // value 5 and extra 3.
                                if (isSuccess) {
                                    BiEventBuilder.getInstance()
                                            .newEvent()
                                            .setTitle("去广告会员补差价,实际支付成功次数")
                                            .setEventId(89000)
                                            .setValue(5)
                                            .setExtra(3)
                                            .build()
                                            .report(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    sureForPay();
                }
                break;
            case TAG_USERCENTER:
                if (!PhoneInfoUser.isNetworkConnected(this)) {
                    ToastUtil.show(context, ResourceUtil.getString(context, R.string.umcsdk_network_error));
                    return;
                }
                // Logged-in users open the user center, and needRefresh makes the next onResume
                // reload the header. Others are sent to login.
                if (UserPrefs.getInstance().isLoggedIn(context)) {
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    context.startActivity(intent);
                    needRefresh = true;
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    BiReport.builder().clickView(getPageName(), getPageName() + "-立即登录");
                    Intent intent = new Intent(context, LoginSelectActivity.class);
                    context.startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                break;
            case TAG_ALI_PAY_ITEM:
                Log.d("PayMoreCountsActivity", "onClick: TAG_ALI_PAY_ITEM");
                // Checks this channel, shows only its own tip if it has text, and makes it the
                // charged pay type through payForBI.
                aliRadio.setChecked(true);
                wechatTipView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(aliTipView.getText())) {
                    aliTipView.setVisibility(View.VISIBLE);
                }
                payForBI(aliPayType);
                break;
            case TAG_WX_PAY_ITEM:
                Log.d("PayMoreCountsActivity", "onClick: TAG_WX_PAY_ITEM");
                wechatRadio.setChecked(true);
                aliTipView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(wechatTipView.getText())) {
                    wechatTipView.setVisibility(View.VISIBLE);
                }
                payForBI(wechatPayType);
                break;
            case TAG_FREE_TRIAL:
                if (!PhoneInfoUser.isNetworkConnected(this)) {
                    ToastUtil.show(context, R.string.umcsdk_network_error);
                    return;
                }
                // A stored free_time above 0 means a renewal already applies, so a toast replaces
                // the request, with its text chosen by whether VIP is opened.
                int renewDay = context.getSharedPreferences("alipay",
                        MODE_PRIVATE).getInt("free_time", 0);
                if (renewDay > 0) {//续期
                    if (PU.isVipOpened(context)) {
                        showFreeTrialToast(1);
                    } else {
                        showFreeTrialToast(2);
                    }
                } else {
                    requestFreeTrial();
                }
                break;
            case TAG_SHARE:
                startActivity(new Intent(context, ShareActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case TAG_TO_GAME: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(getPackageName(), LauncherActivity.class.getName()));
                startActivity(intent);
                break;
            }
            case TAG_REPLACE:
                // Rebuilds the ticket list with usable flags for the current order without
                // changing labels. The list is then passed to the ticket page through a static
                // setter, and the server time goes along as an extra.
                parseResponseBean(ticketResponse, true);
                if (ticketList != null && ticketList.size() > 0) {
                    Intent intent = new Intent(context, MyTicketActivity.class);
                    JSONArray jsonArray = getTicketJsonArray();
                    Log.d("PayMoreCountsActivity", "jsonArray = " + jsonArray.toString());
                    intent.putExtra("from", "PayMoreCountsActivity");
                    intent.putExtra("serverCurrentTime", ticketResponse.getServerCurrentTime());
                    MyTicketActivity.setTicketJson(jsonArray.toString());
                    startActivityForResult(intent, REQUEST_TICKET);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    ToastUtil.show(context, R.string.no_other_used_ticket);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the order JSON and batch total. Example: one quantity item at 9.9 with count 2 gives
     * batchPrice 19.8 and {"id":…,"num":2}. A selected single item adds num 1 through
     * putOrderJson. It returns null when nothing was added.
     */
    private String getBatchOrderInfo() {
        batchPrice = 0.0f;
        useDiscountStrategy = false;
        JSONArray jsonArray = new JSONArray();
        if (orderAdapter != null) {
            List<OrderItemBean> orderList = orderAdapter.getDatas();
            for (int i = 0; i < orderList.size(); i++) {
                OrderItemBean orderItemBean = orderList.get(i);
                int count = orderItemBean.getCount();
                if (orderItemBean.isMultiple()) {
                    if (count > 0) {
                        String price = orderItemBean.getPrice();
                        batchPrice += count * Float.parseFloat(price);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", orderItemBean.getId());
                            object.put("num", orderItemBean.getCount());
                            jsonArray.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (orderItemBean.isSelected()) {
                    putOrderJson(orderItemBean, jsonArray);
                }
            }
        }

        if (noAdAdapter != null) {
            for (OrderItemBean orderItemBean : noAdAdapter.getDatas()) {
                if (orderItemBean.isSelected()) {
                    putOrderJson(orderItemBean, jsonArray);
                }
            }
        }
        LogUtil.debug("PayMoreCountsActivity", "getBatchOrderInfo: batchJson=" + jsonArray);
        // An empty array returns null, which getPayBean stores unchanged as the batch info.
        return jsonArray.length() == 0 ? null : jsonArray.toString();
    }

    /**
     * Adds one selected item with num 1. Type 107 never gets a ticket id. Others get the discount
     * ticket id when the banner shows and the group has a discount, or, except type 103, the
     * selected coupon's id when it is not -1.
     */
    private void putOrderJson(OrderItemBean orderItemBean, JSONArray jsonArray) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", orderItemBean.getId());
            object.put("num", 1);

            boolean isNoAdPlus = TextUtils.equals(orderItemBean.getType(), "103");
            boolean isOneYuan = TextUtils.equals(orderItemBean.getType(), "103")
                    && PU.isOneYuan(orderItemBean);
            if (!TextUtils.equals(orderItemBean.getType(), "107")) {
                // One-yuan items are excluded from the discount strategy and fall through to the
                // coupon branch.
                if (!isOneYuan && hasDiscountCoupon && this.couponLayout.getVisibility() == View.VISIBLE) {
                    PangolinDiscountBean bean = PayHelper.getDiscountBean(context);
                    if (bean != null && PayHelper.isDiscountAvailable(context, Integer.parseInt(orderItemBean.getGroupId()))) {
                        useDiscountStrategy = true;
                        object.put("tid", bean.getTicketId());
                    }
                } else if (!isNoAdPlus && CouponManager.selectedCoupon != null && CouponManager.selectedCoupon.ticketId != -1L) {
                    object.put("tid", CouponManager.selectedCoupon.ticketId);
                }
            }
            jsonArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads whether the global config asks for a second confirmation before cycle payments, then
     * pays.
     */
    private void sureForPay() {
        GlobalConfigBean globalConfigBean = GlobalConfig.getConfig(context);
        boolean confirmDialog = globalConfigBean != null && globalConfigBean.getData() != null
                && globalConfigBean.getData().getCycleSecondDiaLog() == 1;
        Log.d("PayMoreCountsActivity", "sureForPay: " + confirmDialog);
        goPay(confirmDialog);
    }

    /**
     * Runs the pre-payment checks in order, builds the pay info, records analytics and starts the
     * payment. confirmDialog only affects cycle items; the confirm callback calls back with false
     * so the second pass goes straight to payment.
     */
    private void goPay(boolean confirmDialog) {
        // No selected item, or a type 100 or 101 item, means nothing to pay.
        OrderItemBean orderItemBean = getCheckedOrderItem();
        if (orderItemBean == null) {
            return;
        } else if (TextUtils.equals(orderItemBean.getType(), "100")
                || TextUtils.equals(orderItemBean.getType(), "101")) {
            return;
        }
        BiEventBuilder.getInstance()
                .newEvent()
                .setEventId(121000)
                .setValue(3)
                .build()
                .report(context);
        boolean checked = isTicketSupported();
        boolean isLoggedIn = UserPrefs.getInstance().isLoggedIn(context);
        int subChId = DualaidApkInfoUser.getSubChId(context);
        // A usable ticket chosen while logged out needs login first; the dialog offers it.
        if (!isLoggedIn && checkedTicket != null && checked) {
            showLoginForTicketDialog();
            return;
        }
        boolean isCycle = TextUtils.equals(orderItemBean.getType(), "107");
        int cycleType = getCycleStatus();
        LogUtil.debug("PayMoreCountsActivity", "PayBtnClick: mCycleType=" + cycleType);
        // Stored cycle status 1 blocks every purchase with a guide; status 2 only blocks cycle
        // purchases.
        if (cycleType == 1 || (cycleType == 2 && isCycle)) {
            PU.showCycleGuide(context);
            return;
        }

        // Cycle items, sub-channel 52 and devices flagged by needsLoginPay require login. The
        // REQUEST_LOGIN result then retries through sureForPay.
        boolean needLogin = isCycle || subChId == 52 || PhoneInfoUser.needsLoginPay(context);
        if (needLogin && !isLoggedIn) {
            toLogin();
            return;
        }
        if (isCycle && confirmDialog) {
            PU.showCycleConfirm(context, orderItemBean, new DialogUtil.Callback() {
                @Override
                public void onResult(String result) {
                    goPay(false);
                }
            });
            return;
        }
        // The pay info also needs a pay type from payForBI; without either, payment quietly stops.
        PayInfoBean payInfo = getPayBean();
        if (payInfo == null || payTypeBi == null) {
            return;
        }
        Log.d("PayMoreCountsActivity", "sureForPay: mapInfo=" + payInfo);
        ProgressHelper.setLoading(context.getApplicationContext(), true);
        LogUtil.debug("PayMoreCountsActivity", "onClick: mOrderCurrentPrice = " + currentPrice + ", \n"
                + orderItemBean + ", \n" + payTypeBi);
        int value = VipUtil.getVipLevel(context, true);
        LogUtil.debug("PayMoreCountsActivity", "onClick: value = " + value);
        // The handler's analytics read these three fields, so they are set before payment starts.
        payType = payTypeBi;
        orderBean = orderItemBean;
        payAmount = currentPrice = payInfo.getPayPrice();
        try {
            String discountGroup = PayHelper.getDiscountGroup(context);
            BiReport report = BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_order_name", orderItemBean.getName())
                    .putKey("da_order_id", orderItemBean.getId())
                    .putKey("da_vip_type", PU.getTypeName(orderItemBean.getType()))
                    .putKey("da_order_price", Float.parseFloat(orderItemBean.getPrice()))
                    .putKey("da_order_pay_price", Float.parseFloat(currentPrice))
                    .putKey("da_pay_type_id", payTypeBi.getId())
                    .putKey("da_pay_type_name", payTypeBi.getName())
                    .putKey("da_pay_renew", value == 0 ? "首次" : "续费")
                    .putKey("da_ticket_is_use", checkedTicket != null ? "是" : "否");
            report.putKey("da_ticket_id", checkedTicket != null ? checkedTicket.getId() : "")
                    .putKey("da_use_discount_strategy", !useDiscountStrategy ? "否" : "是")
                    .putKey("da_discount_strategy_group", discountGroup);
            // The analytics JSON is attached to the pay info before the click record gets its view
            // key.
            payInfo.setBiInfo(report.getJsonObject().toString());
            report.putKey("da_view", getPageName() + "-立即开通")
                    .apply("da_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null flag, for an item with no id, is set as it is; getPayFlag has already shown an
        // error toast.
        String ticketPayFlag = getPayFlag();
        PayManager manager = PayManager.getInstance();
        payInfo.setFlag(ticketPayFlag);
        payInfo.setOrderName(orderItemBean.getName());
        payInfo.setOrderType(orderItemBean.getType());
        Log.d("PayMoreCountsActivity", "goPay: payBean = " + payInfo);
        // Channel 6 pays with the flag and the context; other channels pay with the activity.
        if (payTypeBi.getChannel() == 6) {
            manager.startPayWithFlag(context, payInfo.getFlag(), payTypeBi.getId(), payInfo);
        } else {
            manager.startPay(this, payTypeBi.getId(), payInfo);
        }
        manager.setPayListener(new PayManager.PayListener() {
            @Override
            public void onPayFinish(Map<String, Object> map) {
                LogUtil.debug("PayMoreCountsActivity", "payFinish: " + map);
                int type = (Integer) map.get("type");
                Object result = map.get("result");
                Object object = map.get("object");
                Object sceneId = map.get("sceneId");
                // Type 1 results carry a map and go to message 1. WeChat-type results and scene 6
                // go to message 10 with the result code in arg1 and the type in arg2.
                if (type == 1) {
                    Message msg = handler.obtainMessage(1);
                    msg.obj = object;
                    handler.sendMessage(msg);
                } else if (PayType.isWxPay(type) || sceneId != null && ((Integer) sceneId).intValue() == 6) {
                    Message msg = handler.obtainMessage(10);
                    msg.arg1 = result == null ? 2 : (Integer) result;
                    msg.arg2 = type;
                    handler.sendMessage(msg);
                }
                LogUtil.debug("PayMoreCountsActivity", "payFinish: type = " + type + ", result = " + result);
            }

            @Override
            public void onPayStart() {
            }

            @Override
            public void onPayStatus(int status) {
            }
        });
    }

    /**
     * Asks the user to log in before using a ticket; the right button closes the dialog and opens
     * login for a result.
     */
    private void showLoginForTicketDialog() {
        Dialog dialog = new ConfirmDialog.Builder()
                .setMessage(context.getString(R.string.login_for_use_ticket))
                .setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(context.getString(R.string.user_login))
                .setListener(new ConfirmDialog.Listener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        toLogin();
                    }
                })
                .create(context);

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Opens login for a result tagged "pay_vip"; a RESULT_OK return retries payment.
     */
    private void toLogin() {
        Intent intent = new Intent(context, LoginSelectActivity.class);
        intent.putExtra("from", "pay_vip");
        startActivityForResult(intent, REQUEST_LOGIN);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Prices the selected item. With a usable ticket: type 1 takes discount × 0.1 × price, type 2
     * a fixed price, type 3 the price minus the reduction once the threshold is met, and any other
     * type 0. Without a ticket, the price is only formatted. Returns null when nothing is
     * selected.
     */
    private PayInfoBean buildPayInfo() {
        hasDiscountTicket = false;
        OrderItemBean orderItemBean = getCheckedOrderItem();
        if (orderItemBean == null) {
            return null;
        }
        String originPrice = orderItemBean.getPrice();
        Log.d("PayMoreCountsActivity", "orderCurrentPrice = " + originPrice);
        boolean checked = isTicketSupported();
        if (checkedTicket != null && checked) {
            float price = Float.parseFloat(originPrice);
            float payPrice;
            int ticketType = checkedTicket.getType();
            switch (ticketType) {
                case 1:
                    // Type 1 example: discount 8 on price 30 gives 8 × 0.1 × 30 = 24.
                    payPrice = (float) (checkedTicket.getDiscount() * 0.1 * price);
                    break;
                case 2:
                    payPrice = checkedTicket.getFixedPrice();
                    break;
                case 3:
                    float fullPrice = checkedTicket.getFullPrice();
                    float reducePrice = checkedTicket.getReducePrice();
                    // Type 3 example: price 30, threshold 25, reduction 10 gives 20. A price of 20
                    // against the same threshold gives 0.
                    payPrice = price >= fullPrice ? price - reducePrice : 0.0F;
                    break;
                default:
                    payPrice = 0.0F;
                    break;
            }
            // Any result at or below 0 is raised to 0.01, so a ticket never makes the order free.
            if (payPrice <= 0.0F) {
                payPrice = 0.01f;
            }
            // Example: price 30 and pay 24 give a reduction text of "6". An unchanged price leaves
            // the reduction text empty.
            float reduce = price - payPrice;
            String payPriceText = formatPrice(payPrice);
            String reduceText = "";
            if (reduce != 0.0F) {
                reduceText = formatPrice(reduce);
            }
            // Only payable tickets other than type 4 are remembered for the post-payment report.
            if (checkedTicket != null && checkedTicket.getType() != 4 &&
                    TicketBean.isPayableTicket(checkedTicket.getId())) {
                hasDiscountTicket = true;
                discountTicket = checkedTicket;
            }
            return new PayInfoBean(payPriceText, reduceText, originPrice);
        }
        Log.d("PayMoreCountsActivity", "orderCurrentPrice = " + originPrice);
        String firstPrice = formatPrice(Float.parseFloat(originPrice));
        return new PayInfoBean(firstPrice, "", originPrice);
    }

    /**
     * Formats through priceFormat; 0.01f gives "0.01" and 24.0f gives "24".
     */
    private String formatPrice(float target) {
        Log.d("PayMoreCountsActivity", "before str = " + target);
        return priceFormat.format(target);
    }

    /**
     * After a successful payment: clears every ticket input, reloads the header and tickets,
     * redraws the price, clears the VIP cache and re-queries the discount strategy.
     */
    private void onPaySuccessRefresh() {
        UserPrefs.getInstance().setPayState(context, true);
        checkedTicket = null;
        ticketId = null;
        fromSource = null;
        hasTicketOption = false;
        refreshUserInfo();
        loadMyTickets();
        updatePayPrice();
        VipUtil.clearCache();
        queryPangolinDiscount();
    }

    /**
     * Serialises each copied ticket for the ticket page, with its usable flag and order ids. A
     * ticket whose fields fail to serialise is still added with whatever keys were written.
     */
    private JSONArray getTicketJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < ticketList.size(); i++) {
            JSONObject object = new JSONObject();
            TicketBean ticketBean = ticketList.get(i);
            try {
                object.put("ticketId", ticketBean.getId());
                object.put("reducePrice", ticketBean.getReducePrice());
                object.put("fullPrice", ticketBean.getFullPrice());
                object.put("fixedPrice", ticketBean.getFixedPrice());
                object.put("experienceDays", ticketBean.getExperienceDays());
                object.put("orderType", ticketBean.getOrderType());
                object.put("ticketDiscount", ticketBean.getDiscount());
                object.put("ticketStartTime", ticketBean.getStartTime());
                object.put("ticketEndTime", ticketBean.getEndTime());
                object.put("ticketText", ticketBean.getText());
                object.put("ticketType", ticketBean.getType());
                object.put("canUse", ticketBean.isUsable());
                object.put("rid", ticketBean.getRid());
                List<String> orderIds = ticketBean.getOrderIds();
                JSONArray array = new JSONArray();
                if (orderIds != null) {
                    for (int j = 0; j < orderIds.size(); j++) {
                        array.put(orderIds.get(j));
                    }
                }
                object.put("orderIdList", array);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        return jsonArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PayMoreCountsActivity", "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // lastSource is set whatever the result code, so the next onResume skips reloading tickets
        // once.
        if (requestCode == REQUEST_TICKET) {
            lastSource = "MyTicketActivity";
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TICKET:
                    // A returned ticket replaces checkedTicket and is applied without changing the
                    // order selection.
                    if (data != null) {
                        parseTicketFromIntent(data);
                        checkTicket(false);
                    }
                    break;
                case REQUEST_LOGIN:
                    sureForPay();
                    break;
            }

        }
    }

    /**
     * Replaces checkedTicket with the "ticketBean" extra, or null when the extra is missing or not
     * a TicketBean.
     */
    private void parseTicketFromIntent(Intent data) {
        checkedTicket = null;
        Parcelable ticketBean = data.getParcelableExtra("ticketBean");
        if (ticketBean instanceof TicketBean) {
            checkedTicket = (TicketBean) ticketBean;
        }
    }

    /**
     * Applies checkedTicket. orderItemCheck true moves the selection to the first main-list item
     * the ticket covers, or restores the old one when none qualifies. Unusable tickets get a
     * toast. Without a ticket, only the selected item is reported.
     */
    private void checkTicket(boolean orderItemCheck) {
        try {
            Log.d("PayMoreCountsActivity", "checkedTicketBean orderItemCheck = " + orderItemCheck
                    + ", " + checkedTicket);
            // With no ticket there is nothing to check; the current item is reported and kept as
            // it is.
            if (checkedTicket == null) {
                orderForBI(getCheckedOrderItem());
                return;
            }
            // A ticket that is not usable, or that covers no listed item, hides the label and
            // shows the "cannot use" toast.
            if (!isTicketSupported()) {
                if (chosenTicketView != null) {
                    ticketGroup.setVisibility(View.GONE);
                }
                ToastUtil.show(context, ResourceUtil.getString(context, R.string.can_not_use_free_multi));
                return;
            }
            Log.d("PayMoreCountsActivity", "orderItemCheck = " + orderItemCheck);
            if (orderItemCheck && orderAdapter != null) {
                boolean support = false;
                int checkedPosition = 0;
                // Remembers the last selected index and clears every selection, so the loop below
                // can pick the first item the ticket covers.
                for (int index = 0; index < orderAdapter.getDatas().size(); index++) {
                    OrderItemBean orderItemBean = orderAdapter.getDatas().get(index);
                    if (orderItemBean.isSelected()) {
                        checkedPosition = index;
                    }
                    orderItemBean.setSelected(false);
                }
                if (checkedTicket.getOrderIds().size() > 0) {
                    for (int index = 0; index < orderAdapter.getDatas().size(); index++) {
                        String id = orderAdapter.getDatas().get(index).getId();
                        if (checkedTicket.getOrderIds().contains(id)) {
                            Log.d("PayMoreCountsActivity", "support order = " + orderAdapter.getDatas().get(index));
                            orderAdapter.getDatas().get(index).setSelected(true);
                            support = true;
                            break;
                        }
                    }
                }
                Log.d("PayMoreCountsActivity", "checkedPosition = " + checkedPosition + ",support=" + support);
                // No covered item: the ticket is dropped, a toast is shown, and the remembered
                // selection is restored if that index still exists.
                if (!support) {
                    checkedTicket = null;
                    if (chosenTicketView != null) {
                        ticketGroup.setVisibility(View.GONE);
                    }
                    ToastUtil.show(context, ResourceUtil.getString(context, R.string.can_not_use_free_multi));
                    if (orderAdapter.getDatas().size() > checkedPosition) {
                        orderAdapter.getDatas().get(checkedPosition).setSelected(true);
                    }
                }
                orderAdapter.notifyDataSetChanged();
            }
            // applyTicketLabel may still drop the ticket for an unmet threshold; the price is
            // redrawn either way.
            if (checkedTicket != null) applyTicketLabel(true);
            updatePayPrice();
            orderForBI(getCheckedOrderItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包括过期，不可用的情况
     *
     * @param ticketId 优惠券id
     * @return TicketBean
     */
    private TicketBean getTicketFromId(String ticketId) {
        // Looks the id up in the copied ticket list, including expired and unusable tickets. When
        // the id is non-empty, the stored ticketId is cleared afterwards so the gift flow runs
        // only once.
        Log.d("PayMoreCountsActivity", "getTicketFromId: ticketId = " + ticketId);
        TicketBean ticketBean = null;
        if (!TextUtils.isEmpty(ticketId)) {
            if (ticketList != null) {
                for (TicketBean bean : ticketList) {
                    Log.d("PayMoreCountsActivity", "getTicketFromId id = " + bean.getId());
                    if (ticketId.equals(bean.getId())) {
                        ticketBean = bean;
                        break;
                    }
                }
            }
            this.ticketId = null;
        }
        return ticketBean;
    }

    /**
     * Shows the label for checkedTicket and returns true when the ticket applies. It returns false
     * for no selected item, a type 107 item or a type 4 ticket, and for a type 3 threshold above
     * the price, which also drops the ticket.
     */
    private boolean applyTicketLabel(boolean showToast) {
        OrderItemBean orderItemBean = getCheckedOrderItem();
        if (orderItemBean == null || TextUtils.equals(orderItemBean.getType(), "107")) {
            return false;
        }
        int ticketType = checkedTicket.getType();
        switch (ticketType) {
            case 1:
                int ticketDiscount = checkedTicket.getDiscount();
                Log.d("PayMoreCountsActivity", "ticketDiscount = " + ticketDiscount);
                if (chosenTicketView != null) {
                    ticketGroup.setVisibility(View.VISIBLE);
                    // Example: discount 8 shows "使用8折优惠券".
                    chosenTicketView.setText("使用" + ticketDiscount + "折优惠券");
                }
                break;

            case 2:
                float fixedPrice = checkedTicket.getFixedPrice();
                Log.d("PayMoreCountsActivity", "fixdPrice = " + fixedPrice);
                if (chosenTicketView != null) {
                    ticketGroup.setVisibility(View.VISIBLE);
                    chosenTicketView.setText("使用￥" + fixedPrice + "定额优惠券");
                }
                break;

            case 3:
                float fullPrice = checkedTicket.getFullPrice();
                float reducePrice = checkedTicket.getReducePrice();
                currentPrice = orderItemBean.getPrice();
                Log.d("PayMoreCountsActivity", "fullPrice = " + fullPrice + ", " +
                        "reducePrice = " + reducePrice + ", currentPrice = " + currentPrice);
                // A threshold above the price drops the ticket: threshold 30 against price 25
                // fails. A threshold of 0 means there is none.
                if (fullPrice > 0 && fullPrice > Float.parseFloat(currentPrice)) {
                    checkedTicket = null;
                    if (showToast) {
                        ToastUtil.show(context, ResourceUtil.getString(context, R.string.can_not_use_free_multi));
                    }
                    return false;
                }
                if (chosenTicketView != null) {
                    ticketGroup.setVisibility(View.VISIBLE);
                    // Values are cut to ints for the label: threshold 29.9 and reduction 5.5 show
                    // as "使用满29减5优惠券".
                    chosenTicketView.setText("使用满" + ((int) fullPrice) + "减" + ((int) reducePrice) + "优惠券");
                }
                break;

            case 4:
                return false;

            default:
                break;
        }
        return true;
    }

    /**
     * True only for a usable ticket whose id list contains some item of the main list; no-ad items
     * are not checked.
     */
    private boolean isTicketSupported() {
        if (checkedTicket != null && checkedTicket.isUsable()) {
            List<String> orderIds = checkedTicket.getOrderIds();
            if (orderAdapter != null) {
                List<OrderItemBean> orderList = orderAdapter.getDatas();
                for (int index = 0; index < orderList.size(); index++) {
                    if (orderIds.contains(orderList.get(index).getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 支付订单标识 = 商品id + 优惠券id
     */
    private String getPayFlag() {
        // Builds the payment flag from the selected item id plus the applied ticket id. Type 107
        // uses the item id alone. No item or an empty id shows an error toast and returns null.
        Log.d("PayMoreCountsActivity", "getPayFlag");

        String payFlag = null;
        OrderItemBean orderItemBean = getCheckedOrderItem();
        if (orderItemBean != null) {
            payFlag = orderItemBean.getId();
            if (TextUtils.equals(orderItemBean.getType(), "107")) {
                return payFlag;
            }
        }
        Log.d("PayMoreCountsActivity", "orderId = " + payFlag);
        if (TextUtils.isEmpty(payFlag)) {
            ToastUtil.show(context, ResourceUtil.getString(context, R.string.pay_over_exception2));
            return null;
        }
        if (checkedTicket != null) {
            String ticketId = checkedTicket.getId();
            Log.d("PayMoreCountsActivity", "length = " + ticketId.length());
            Log.d("PayMoreCountsActivity", "ticketId = " + ticketId);
            // Plain concatenation: item "12" with ticket "345" gives "12345".
            payFlag += ticketId;
        }

        Log.d("PayMoreCountsActivity", "flag = " + payFlag);
        return payFlag;
    }

    /**
     * Shows or hides the loading overlay and starts or stops its frame animation. It does nothing
     * when the overlay views are missing.
     */
    private void showLoading(boolean showLoading) {
        if (progressLayout == null || progressImage == null) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImage.getDrawable();
        if (showLoading) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setFocusable(true);
            animationDrawable.start();
        } else {
            progressLayout.setVisibility(View.GONE);
            progressLayout.setFocusable(false);
            animationDrawable.stop();
        }
    }

    /**
     * Starts one background status check whose result comes back as message 3. The message is
     * obtained here and filled on the worker.
     */
    private void startPollingPayResult() {
        Message message = handler.obtainMessage();
        message.what = 3;
        try {
            TaskRunner.runAsync(() -> pollPayResult(message));
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the worker: waits 5 s, asks once for the status and sets arg1. 3 means a pay result
     * with VIP level 1 to 3, which is also stored. 4 means a pay result with another level, or an
     * error. A result of 0 or less leaves arg1 at 0.
     */
    private void pollPayResult(Message message) {
        try {
            Thread.sleep(5000);
            PayStatusResult result = VipStatusManager.getInstance().fetchStatus(context);
            int vipLevel = result.getVipLevel();
            int payResult = result.getPayResult();
            debugLog("type:" + vipLevel);
            if (payResult > 0) {
                if (vipLevel != 0 && vipLevel < 4) {
                    UserPrefs.getInstance().setVipLevel(context, vipLevel);
                    message.arg1 = 3;
                } else {
                    message.arg1 = 4;
                }
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onBackPressed() {
        // VIP here means a no-ad trial or an active no-ad membership.
        boolean vip = VipUtil.isNoAdTrial(context) || VipUtil.isNoAdActive(context);
        // The ad route is tried at most once per ad entry, because hasAdPosition is cleared first;
        // it runs only in free-trial builds that still allow a free no-ad day.
        if (!vip && hasAdPosition) {
            hasAdPosition = false;
            boolean canGet = FSU.getInstance(context).canNoAdDayFree();
            LogUtil.debug("PayMoreCountsActivity", "onBackPressed: canNoAdDayFree = " + canGet);
            if (TrialKeyConfig.isFreeTrialBuild() && canGet) {
                PayRouter.INSTANCE.route(context, adPosition, adType);
                return;
            }
        }
        boolean chargeSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context);
        boolean showed = SpM.get(context, "alipay", "js2_show_free_trial", false);
        boolean cannotGet = !FSU.getInstance(context).canFreeTrial();
        // Shows the trial dialog only when every condition holds. js2_show_free_trial is stored
        // before showing, so the dialog appears at most once while that key stays set. Otherwise
        // the page closes normally.
        if (TrialKeyConfig.isTrialPromptEnabled() && !cannotGet && !vip && chargeSuccess && showFreeTrialDialog && !showed) {
            showFreeTrialDialog = false;
            SpM.put(context, "alipay", "js2_show_free_trial", true);
            String title = context.getString(R.string.get_free_trial);
            int days = TrialKeyConfig.isShortTrial() ? 1 : 3;
            String message = String.format(context.getString(R.string.free_trial_content), days);
            String positiveText = context.getString(R.string.free_trial_dialog_sure_new);
            String negativeText = context.getString(R.string.dialog_cancel);
            new CouponManager.Builder()
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveText(positiveText)
                    .setNegativeText(negativeText)
                    .setListener(new CouponManager.Listener() {
                        @Override
                        public void onConfirm(String confirmText) {
                            BiReport.builder()
                                    .putKey("da_activity", getPageName())
                                    .putKey("da_dialog", getPageName() + "-JS-试用领取弹窗")
                                    .putKey("da_view", confirmText)
                                    .apply("da_click");
                            // Accepting requests the trial with fromClick false, so a grant is
                            // confirmed by a toast rather than a dialog.
                            getFreeTrial(false);
                        }

                        @Override
                        public void onCancel() {
                            BiReport.builder()
                                    .putKey("da_activity", getPageName())
                                    .putKey("da_dialog", getPageName() + "-JS-试用领取弹窗")
                                    .putKey("da_view", negativeText)
                                    .apply("da_click");
                            // Declining re-checks the trial button, which now shows because the
                            // dialog was marked as shown.
                            hideFreeTrialIfNeeded();
                        }

                        @Override
                        public void onDismiss(String confirmText) {
                        }
                    })
                    .show(context, false);
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_dialog", getPageName() + "-JS-试用领取弹窗")
                    .apply("da_dialog_exposure");
        } else {
            super.onBackPressed();
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Resets PU's last order id and mode, clears the selected coupon and releases the one-yuan
     * helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("PayMoreCountsActivity", "onDestroy: ");
        PU.setLastOrderId("");
        PU.setLastMode(0);
        CouponManager.clearSelected();
        if (payManager != null) {
            payManager.release();
        }
    }

    private void requestFreeTrial() {
        getFreeTrial(true);
    }

    /**
     * Shows loading and requests a trial; the callbacks turn the outcome into message 9, with arg2
     * recording whether the button started it.
     */
    private void getFreeTrial(boolean fromClick) {
        showLoading(true);
        if (fromClick) {
            BiReport.builder().clickView(getPageName(), getPageName() + "-免费试用");
        }
        FTI.getInstance().request(context, new FreeTrialCallbacks.Callback() {
            @Override
            public void onError() {
                Message msg = handler.obtainMessage(9);
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResult(boolean pending, boolean result) {
                Message msg = handler.obtainMessage(9);
                msg.arg1 = result ? 1 : 2;
                msg.arg2 = fromClick ? 1 : 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows one of three trial tips. 0 shows nothing, and values outside 0 to 3 return early;
     * loading is hidden in every case.
     */
    private void showFreeTrialToast(int type) {
        int tipRes = 0;
        try {
            showLoading(false);
            if (type < 0 || type > 3) {
                //无效状态
                return;
            }

            if (type == 1) {
                tipRes = R.string.free_trial_toast_1;
            } else if (type == 2) {
                tipRes = R.string.free_trial_toast_2;
            } else if (type == 3) {
                tipRes = R.string.free_trial_toast_3;
            }

            if (tipRes > 0) {
                ToastHelper.show(context, tipRes, ToastHelper.defaultDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求优惠券列表
     */
    private void loadMyTickets() {
        // Requests the user's tickets and, on a reply, applies a gift ticket passed by id or else
        // rebuilds the list and auto-picks a ticket. It does nothing without a network, apart from
        // dismissing loadingDialog.
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            loadingDialog.dismiss();
            return;
        }
        // MODE_MULTI_PROCESS is added from API level 11 on, so values written by other processes
        // are reloaded.
        SharedPreferences userPrefs = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String params = RequestParamsBuilder.getInstance().buildParams(userPrefs, context);
        showLoading(true);
        String data = AES.encrypt(params);
        OkNetUtil.getInstance().post(CommonData.MY_TICKET_URL, data, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                showLoading(false);
                // Tickets are ignored until goods have loaded and an item is selected; parseGoods
                // requests them again after that.
                if (getCheckedOrderItem() == null) {
                    Log.d("PayMoreCountsActivity", "onSuccess: getCheckedOrderItemNewBean() == null");
                    return;
                }
                loadingDialog.dismiss();
                Log.d("PayMoreCountsActivity", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String decryptResponse = PU.decrypt(response, CommonData.AESKey, "utf-8");
                        Log.d("PayMoreCountsActivity", "content = " + decryptResponse);
                        ticketResponse = MyTicketActivity.parseResponse(decryptResponse);
                        Log.d("PayMoreCountsActivity", "mResponseBean = " + ticketResponse);
                        // A reply arriving after returning from the ticket page leaves the chosen
                        // ticket alone.
                        if (!TextUtils.equals("MyTicketActivity", fromSource)) {
                            //从外界传递ticketId被下发,表示走免费赠送流程
                            if (!TextUtils.isEmpty(ticketId)) {
                                checkedTicket = null;
                                fillTicketList(ticketResponse);
                                TicketBean givenTicket = getTicketFromId(ticketId);
                                if (givenTicket != null && givenTicket.isUsable()) {
                                    checkedTicket = givenTicket;
                                }
                                checkTicket(true);
                            } else {
                                refreshTickets(ticketResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("PayMoreCountsActivity", "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                showLoading(false);
                Log.d("PayMoreCountsActivity", "onfalied = " + error);
            }
        });

    }

    /**
     * Replaces ticketList with copies of the response's tickets. A null response or an empty list
     * leaves it empty. If a copy fails, the tickets copied so far are kept.
     */
    private void fillTicketList(TicketResponseBean responseBean) {
        LogUtil.debug("PayMoreCountsActivity", "getTicketBeanList = " + responseBean);
        ticketList.clear();
        if (responseBean == null) {
            return;
        }
        List<TicketBean> tickets = responseBean.getTickets();
        if (tickets == null || tickets.size() == 0) {
            return;
        }
        try {
            for (int index = 0; index < tickets.size(); index++) {
                // Copies through a Parcel so the usable flags set later never touch the beans held
                // in ticketResponse.
                TicketBean ticketBean =
                        cloneParcelable(tickets.get(index));
                ticketList.add(ticketBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshTickets(TicketResponseBean responseBean) {
        parseResponseBean(responseBean, false);
    }

    /**
     * Marks which copied tickets fit the selected item and picks the first usable one when no
     * ticket option and no ticket is set. containClick true only rebuilds the list; false also
     * updates the label and price. Cycle items and empty lists stop after the copy.
     */
    private void parseResponseBean(TicketResponseBean responseBean, boolean containClick) {
        fillTicketList(responseBean);
        OrderItemBean orderItemBean = getCheckedOrderItem();
        Log.d("PayMoreCountsActivity", "parseResponseBean: checkedOrderItemNewBean=" + orderItemBean);
        if (orderItemBean == null || ticketList.isEmpty()
                || TextUtils.equals(orderItemBean.getType(), "107")) {
            return;
        }
        boolean hasUsableTicket = false;
        for (int i = 0; i < ticketList.size(); i++) {
            TicketBean bean = ticketList.get(i);
            Log.d("PayMoreCountsActivity", "parseResponseBean: activityTicketBean=" + bean);
            // Type 4 tickets are never usable here.
            if (bean.getType() == 4) {
                bean.setUsable(false);
                continue;
            }
            List<String> orderIds = bean.getOrderIds();
            if (orderIds == null || bean.getOrderIds().size() == 0) {
                bean.setUsable(false);
            } else if (!orderIds.contains(orderItemBean.getId())) {
                bean.setUsable(false);
            } else if (bean.getType() == 3) {
                currentPrice = orderItemBean.getPrice();
                if (!TextUtils.isEmpty(currentPrice)
                        && Float.parseFloat(currentPrice) < bean.getFullPrice()) {
                    bean.setUsable(false);
                }
            }
        }

        // Only the first usable ticket matters: it may become checkedTicket, and it shows that
        // usable tickets exist.
        for (int index = 0; index < ticketList.size(); index++) {
            if (ticketList.get(index).isUsable()) {
                if (!hasTicketOption && checkedTicket == null) {
                    checkedTicket = ticketList.get(index);
                }
                hasUsableTicket = true;
                break;
            }
        }
        if (!containClick) {
            Log.d("PayMoreCountsActivity", "hasUsableTicket = " + hasUsableTicket);
            if (hasUsableTicket) {
                // With the ticket option, a generic label invites the user to choose; otherwise
                // the applied ticket's own label is shown.
                if (hasTicketOption) {
                    chosenTicketView.setText(R.string.use_ticket);
                    ticketGroup.setVisibility(View.VISIBLE);
                } else {
                    applyTicketLabel(false);
                }
            } else {
                if (ticketGroup != null) {
                    ticketGroup.setVisibility(View.GONE);
                }
            }
            updatePayPrice();
        }
    }

    /**
     * Completes the pay info with the batch JSON and the final pay price. Type 107 pays the cycle
     * amount. A batch total sets the discount price. An applied ticket keeps the ticket price and
     * hides the banner. Otherwise the discount-strategy price or the coupon-formatted price is
     * used.
     */
    private PayInfoBean getPayBean() {
        OrderItemBean orderItemBean = getCheckedOrderItem();
        PayInfoBean payBean = buildPayInfo();
        if (orderItemBean == null || payBean == null) {
            return null;
        }
        String batchJson = getBatchOrderInfo();
        payBean.setBatchInfo(batchJson);
        if (TextUtils.equals(orderItemBean.getType(), "107")) {
            String payPrice = PU.getCycleAmount(context, orderItemBean);
            payBean.setDiscountPrice(payPrice);
            payBean.setPayPrice(payPrice);
            return payBean;
        }
        // A non-zero batch total only sets the discount price; the pay price keeps the selected
        // item's value.
        if (batchPrice != 0) {
            payBean.setDiscountPrice(priceFormat.format(batchPrice));
        } else {
            if (checkedTicket != null) {
                couponLayout.setVisibility(View.GONE);
                return payBean;
            }
            String payPrice = payBean.getPayPrice();
            if (payPrice == null) {
                return null;
            }
            boolean isNoAdPlus = TextUtils.equals(orderItemBean.getType(), "103");
            boolean isOneYuan = TextUtils.equals(orderItemBean.getType(), "103")
                    && PU.isOneYuan(orderItemBean);
            // One-yuan items and an open guide dialog skip the strategy price. Type 103 items then
            // keep their plain price, and others go through CouponManager.formatPrice.
            if (!isOneYuan && directCheckIntelligent && hasDiscountCoupon) {
                payPrice = PayHelper.getDiscountPrice(context, orderItemBean);
            } else if (!isNoAdPlus) {
                try {
                    payPrice = CouponManager.formatPrice(Float.parseFloat(payPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            payBean.setPayPrice(payPrice);
        }
        Log.d("PayMoreCountsActivity", "getPayBean: " + payBean);
        return payBean;
    }

    /**
     * Redraws the banner, the struck-through old price, the saving text or floating guide, and the
     * pay price. All extras are hidden first and shown again only when the pay price differs from
     * the original and the guide dialog is closed.
     */
    private void updatePayPrice() {
        showDiscountCouponView();
        oldPriceView.setVisibility(View.GONE);
        discountAmountView.setVisibility(View.GONE);
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }
        OrderItemBean orderItemBean = getCheckedOrderItem();
        PayInfoBean payBean = getPayBean();
        if (orderItemBean == null || payBean == null) {
            return;
        }
        LogUtil.debug("PayMoreCountsActivity", "updatePayPrice: " + payBean + ", " + batchPrice);
        // Example: original 30 and pay 24 give a discount of 6, so the old price and "6" in the
        // saving text or guide are shown.
        float discount = Float.parseFloat(payBean.getOriginalPrice()) - Float.parseFloat(payBean.getPayPrice());
        float payPrice = Float.parseFloat(payBean.getPayPrice());
        Log.d("PayMoreCountsActivity", "updatePayPrice: discount=" + discount);
        if (discount != 0 && directCheckIntelligent) {
            oldPriceView.setText(R.string.old_price);
            oldPriceView.append(TrialKeyConfig.isLocalAppBuild()
                    ? orderItemBean.getPrice() : orderItemBean.getOldPrice());
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceView.setVisibility(View.VISIBLE);
            boolean hasRedBtnFloat = pangolinBean != null && !TextUtils.isEmpty(pangolinBean.getFloatText());
            Log.d("PayMoreCountsActivity", "updatePayPrice: hasRedBtnFloat=" + hasRedBtnFloat);
            discountAmountView.setVisibility(hasRedBtnFloat ? View.GONE : View.VISIBLE);

            // With float text, the guide replaces the saving line. canShowGuide decides per group
            // whether it appears, and its exposure is reported once.
            if (hasRedBtnFloat) {
                if (guideView != null) {
                    boolean canShow = DiscountManager.canShowGuide(context, orderItemBean.getGroupId());
                    guideView.setVisibility(canShow ? View.VISIBLE : View.GONE);
                    if (!guideExposed && canShow) {
                        guideExposed = true;
                        BiReport.builder().exposureView(getPageName(), getPageName() + "-支付按钮浮标");
                    }
                }
                if (guideTextView != null) {
                    String guideText = pangolinBean.getFloatText() + priceFormat.format(discount) +
                            getString(R.string.my_vip_rmb);
                    guideTextView.setText(guideText);
                }
            } else {
                String discountAmount = String.format(Locale.ENGLISH,
                        context.getString(R.string.pay_favorable_money), priceFormat.format(discount));
                discountAmountView.setText(discountAmount);
            }
        }
        // Stores the shown price; goPay later overwrites it with the pay info's price.
        currentPrice = payBean.getPayPrice();
        payPriceView.setText(priceFormat.format(payPrice));
    }

    /**
     * Updates the protocol text, the cycle rules and the channel visibility for the selected item,
     * and drops or re-checks the ticket. containClick true leaves the ticket alone for non-cycle
     * items.
     */
    private void orderItemSelected(OrderItemBean orderItemBean, boolean containClick) {
        if (orderItemBean == null) {
            return;
        }
        String orderType = orderItemBean.getType();
        initProtocol();
        LogUtil.debug("PayMoreCountsActivity", "orderItemSelected: orderType=" + orderType);
        // Cycle items show the rule and cancel views, never carry a ticket, and use the help span
        // instead of the description when help is on and the span is not empty.
        if (TextUtils.equals(orderType, "107")) {
            cyclePayRuleView.setVisibility(View.VISIBLE);
            cancelCyclePayView.setVisibility(View.VISIBLE);
            if (ticketGroup != null) {
                ticketGroup.setVisibility(View.GONE);
            }
            checkedTicket = null;
            String description = orderItemBean.getDescription();
            if (PU.isHelpEnabled(context)) {
                SpannableString spanHelp = HelpData.getInstance().getHelpSpan(context);
                if (TextUtils.isEmpty(spanHelp)) {
                    cyclePayRuleView.setText(description);
                } else {
                    cyclePayRuleView.setText(spanHelp);
                    cyclePayRuleView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                cyclePayRuleView.setText(description);
            }

            // Cycle items can only use channel type 1, so it is forced on and the other is hidden.
            // Its report is sent only when the selection actually changes.
            if (!aliRadio.isChecked()) {
                payForBI(aliPayType);
            }
            aliRadio.setChecked(true);
            aliRadio.setVisibility(View.VISIBLE);
            wechatRadio.setVisibility(View.GONE);
            PayChannelIds.alipayId = 1;
            // Scrolls after the current layout pass so the newly shown rules are on screen.
            scrollView.post(this::scrollToBottom);
        } else {
            if (!containClick) {
                // Type 103 items never carry a ticket; other items keep theirs only if it still
                // fits.
                if (TextUtils.equals(orderItemBean.getType(), "103")) {
                    checkedTicket = null;
                    if (ticketGroup != null) {
                        ticketGroup.setVisibility(View.GONE);
                    }
                } else {
                    checkTicketForOrder(orderItemBean);
                }
            }
            cyclePayRuleView.setVisibility(View.GONE);
            cancelCyclePayView.setVisibility(View.GONE);
            // Restores the channels initPayTypes found, which a cycle selection may have hidden.
            if (PayChannelIds.alipayId != -1) {
                aliRadio.setVisibility(View.VISIBLE);
            }
            if (PayChannelIds.wechatId != -1) {
                wechatRadio.setVisibility(View.VISIBLE);
            }
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * 深度复制
     *
     * @param obj 原始数据
     * @return 复制后的数据
     */
    public static <T> T cloneParcelable(Parcelable obj) {
        // Deep-copies a Parcelable by writing it to a Parcel, rewinding and reading it back with
        // its class loader. The Parcel is recycled in finally even if reading throws. The cast to
        // T is unchecked.
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(obj, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(obj.getClass().getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("PayMoreCountsActivity", "imm = " + inputMethodManager);
        // Hides the soft keyboard for the given view's window when the input service is available.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initHelloPrefs() {
        SharedPreferences helloPreferences = getSharedPreferences("hello",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // Writes "pronav" true only once; later calls find it set and skip the write.
        if (!helloPreferences.getBoolean("pronav", false)) {
            SharedPreferences.Editor edit = helloPreferences.edit();
            edit.putBoolean("pronav", true);
            edit.commit();
        }
    }

    /**
     * 支付返回中断后,获取服务器会员状态更新
     */
    private void pullVipStatusFromServer() {
        // Syncs VIP status after a payment made without login. It does nothing when the user is
        // logged in or no pre-login payment was marked; otherwise the gameTip path follows, with
        // the alternate URL and message 14.
        Log.d("PayMoreCountsActivity", "pullVipStatusFromServer: ");
        boolean isLoggedIn = UserPrefs.getInstance().isLoggedIn(context);
        Boolean payResult = SpM.get(context, "pay_pre_use_file", "user_pay_success", false);
        boolean pending = !isLoggedIn && payResult.booleanValue();
        Log.d("PayMoreCountsActivity", "pullVipStatusFromServer: " + payResult + ", " + isLoggedIn + ", " + payResult);
        if (pending) {
            requestVipStatus(userPrefs, false, true);
        }
    }

    /**
     * Reports a selected item as a click, dropping repeats for the same item within 1000 ms, and
     * remembers it as the last reported item.
     */
    private void orderForBI(OrderItemBean orderItemBean) {
        LogUtil.debug("PayMoreCountsActivity", "orderForBI: " + orderItemBean);
        if (orderItemBean == null) {
            return;
        }

        if (orderBiTimes.containsKey(orderItemBean)) {
            long lastTime = orderBiTimes.get(orderItemBean);
            if (Math.abs(System.currentTimeMillis() - lastTime) < 1000) {
                Log.d("PayMoreCountsActivity", "orderForBI: too fast in 1000ms");
                return;
            }
        }

        lastOrderBi = orderItemBean;
        orderBiTimes.put(orderItemBean, System.currentTimeMillis());
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_order_name", orderItemBean.getName())
                .putKey("da_order_id", orderItemBean.getId())
                .putKey("da_vip_type", PU.getTypeName(orderItemBean.getType()))
                .putKey("da_order_price", Float.parseFloat(orderItemBean.getPrice()))
                .putKey("da_view", orderItemBean.getName())
                .apply("da_click");
    }

    /**
     * Makes the given channel the one goPay charges and reports the choice. Repeats within 1000 ms
     * only skip the report. A null type is ignored and leaves the previous channel.
     */
    private void payForBI(PayTypeBean payTypeBean) {
        LogUtil.debug("PayMoreCountsActivity", "payForBI: " + payTypeBean);
        if (payTypeBean == null) {
            return;
        }
        payTypeBi = payTypeBean;

        if (payTypeBiTimes.containsKey(payTypeBean)) {
            long lastTime = payTypeBiTimes.get(payTypeBean);
            if (Math.abs(System.currentTimeMillis() - lastTime) < 1000) {
                Log.d("PayMoreCountsActivity", "payForBI: too fast in 1000ms");
                return;
            }
        }

        payTypeBiTimes.put(payTypeBean, System.currentTimeMillis());
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_pay_type_id", payTypeBean.getId())
                .putKey("da_pay_type_name", payTypeBean.getName())
                .putKey("da_view", "开通会员-支付方式选择")
                .apply("da_click");
    }

    /**
     * Shows the discount guide dialog within daily and total limits stored per discount group.
     * While it is open, directCheckIntelligent is false, and either button restores it and redraws
     * the price. Without a discount bean nothing happens.
     */
    private void checkIntelligentDialog() {
        long nowTime = System.currentTimeMillis();
        PangolinDiscountBean bean = DiscountManager.getPangolinBean(context);
        if (bean == null) {
            return;
        }

        long tomorrowZero = SpM.get(context, "pangolin_intelligent",
                "guide_pay_dialog_tomorrow_zero_" + bean.getGroup(), 0L);
        int timesDay = SpM.get(context, "pangolin_intelligent",
                "guide_pay_dialog_times_day_" + bean.getGroup(), 0);
        int timesTotal = SpM.get(context, "pangolin_intelligent",
                "guide_pay_dialog_times_total_" + bean.getGroup(), 0);
        int timesTotalSetting = bean.getTotalTimes();
        int timesDaySetting = bean.getDayTimes();

        directCheckIntelligent = true;//新弹窗是否可直接展示智能折扣
        LogUtil.debug("PayMoreCountsActivity", "checkShowIntelligentRedDialog: nowTime=" + nowTime + ", "
                + tomorrowZero + ", " + timesDay + ", " + timesTotal);
        // The total count caps showings overall; the daily count resets once the stored next
        // midnight has passed.
        if (timesTotal < timesTotalSetting) {
            if (nowTime > tomorrowZero) {
                timesDay = 0;//过了一天的零点还原
            }

            if (timesDay < timesDaySetting) {
                directCheckIntelligent = false;
                showIntelligentCouponDialog(context, bean, new ConfirmDialog.Listener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        BiReport.builder()
                                .putKey("da_activity", getPageName())
                                .putKey("da_dialog", getPageName() + "-付费引导弹窗")
                                .putKey("da_view", getPageName() + "-付费引导弹窗-取消")
                                .putKey("da_group_retrieve", bean.getGroup())
                                .apply("da_click");
                        directCheckIntelligent = true;
                        loadPangolinGuide();
                        updatePayPrice();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        BiReport.builder()
                                .putKey("da_activity", getPageName())
                                .putKey("da_dialog", getPageName() + "-付费引导弹窗")
                                .putKey("da_view", getPageName() + "-付费引导弹窗" + bean.getConfirmName())
                                .putKey("da_group_retrieve", bean.getGroup())
                                .apply("da_click");
                        directCheckIntelligent = true;
                        loadPangolinGuide();
                        updatePayPrice();
                    }
                });
                // Time since local midnight, using the raw zone offset without daylight saving.
                // Example: offset 8 h at 10:00 local gives a pastTime of 10 h, so the next
                // midnight is now − 10 h + 24 h.
                long pastTime = (nowTime + TimeZone.getDefault().getRawOffset()) % DateUtils.DAY_IN_MILLIS;
                long newTomorrowZero = nowTime - pastTime + DateUtils.DAY_IN_MILLIS;
                SpM.put(context, "pangolin_intelligent",
                        "guide_pay_dialog_tomorrow_zero_" + bean.getGroup(), newTomorrowZero);
                // The daily and total counts grow together with each showing, and the stored
                // midnight moves forward.
                SpM.put(context, "pangolin_intelligent",
                        "guide_pay_dialog_times_day_" + bean.getGroup(), timesDay + 1);
                SpM.put(context, "pangolin_intelligent",
                        "guide_pay_dialog_times_total_" + bean.getGroup(), timesTotal + 1);
                BiReport.builder()
                        .putKey("da_activity", getPageName())
                        .putKey("da_dialog", getPageName() + "-付费引导弹窗")
                        .apply("da_dialog_exposure");
            }
        }
    }

    /**
     * 智能折扣引导弹窗
     *
     * @param context 上下文
     * @param listener 选项监听
     */
    public void showIntelligentCouponDialog(final Context context, PangolinDiscountBean bean, final ConfirmDialog.Listener listener) {
        // Builds the guide dialog from the bean: amount, unit, title and button text. The close
        // button and the back key report a left click; the main button reports a right click. The
        // orientation lock is released when the dialog is dismissed.
        final Activity activity = (Activity) context;
        DisplayUtil.lockOrientation(activity);
        final Dialog dialog = ConfirmDialog.createView(context, R.layout.ak);
        Log.d("PayMoreCountsActivity", "showIntelligentCouponDialog: " + bean);
        GlideUtil.loadAsBackground(context, "https://images.example/app_img/94/1712478221983678.png",
                0, dialog.findViewById(R.id.ll_dialog));
        TextView discountTitle = dialog.findViewById(R.id.tv_dialog_title);
        TextView discountValue = dialog.findViewById(R.id.tv_discount_value);
        TextView discountUnit = dialog.findViewById(R.id.tv_discount_unit);
        TextView goUse = dialog.findViewById(R.id.go_to_use);

        float amount = PayHelper.getDiscountAmount(bean);
        // An amount of 0 shows nothing; the caller has already set directCheckIntelligent to
        // false.
        if (amount == 0) {
            return;//异常情况，返回
        }

        discountValue.setText(new DecimalFormat("#.##").format(amount));
        // Discount type 1 uses the currency unit and type 2 the discount unit; other types keep
        // the layout's default.
        if (bean.getDiscountType() == 1) {
            discountUnit.setText(context.getString(R.string.my_vip_rmb));
        } else if (bean.getDiscountType() == 2) {
            discountUnit.setText(context.getString(R.string.discount));
        }

        View ivClose = dialog.findViewById(R.id.iv_close);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClickLeft(dialog);
            }
        });

        discountTitle.setText(bean.getDialogTitle());
        goUse.setText(bean.getButtonText());
        goUse.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClickRight(dialog);
            }
        });

        // A finishing activity gets no dialog.
        if (!activity.isFinishing()) {
            dialog.setOnDismissListener(dialogInterface -> DisplayUtil.unlockOrientation(activity));
            // Back dismisses the dialog and counts as a left click. Returning false lets the
            // dialog handle the key as well.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                        == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClickLeft(dialog);
                    }
                }
                return false;
            });
            DialogUtil.show(dialog);
        }
    }

    /**
     * Stores the current discount bean and builds the floating guide when the bean has float text.
     */
    private void loadPangolinGuide() {
        PangolinDiscountBean bean = DiscountManager.getPangolinBean(context);
        pangolinBean = bean;
        if (bean != null && !TextUtils.isEmpty(bean.getFloatText())) {
            initGuideView();
        }
    }

    private void initGuideView() {
        // The guide is inflated and added once; later calls reuse it and updatePayPrice only
        // toggles its visibility.
        if (guideView == null) {
            guideView = LayoutInflater.from(context).inflate(R.layout.uq0, null);
            guideTextView = guideView.findViewById(R.id.guide_text);
            guideTextView.setBackgroundResource(R.drawable.ff);
            int dp5 = DisplayUtil.dpToPx(context, 5);
            guideTextView.setPadding(dp5, 0, dp5, 0);

            View triangleView = guideView.findViewById(R.id.guide_triangle_view);
            int color = context.getResources().getColor(R.color.color_ff5f53);
            // A 3 × 6 dp triangle drawn with the given colour sits at the text's end, 6 dp from
            // the top.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 3),
                    DisplayUtil.dpToPx(context, 6));
            params.addRule(RelativeLayout.END_OF, R.id.guide_text);
            params.topMargin = DisplayUtil.dpToPx(context, 6);
            triangleView.setLayoutParams(params);
            ResourceBinder.setBgDrawable(triangleView, new TriangleDrawable(color,
                    Gravity.END), "guide_triangle_view");

            // The guide is placed in the bottom bar just before pay_price, sharing its baseline,
            // with a 6 dp right margin.
            ConstraintLayout payBar = findViewById(R.id.ll_bottom_bar);
            ConstraintLayout.LayoutParams guideParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            guideParams.rightMargin = DisplayUtil.dpToPx(context, 6);
            guideParams.baselineToBaseline = R.id.pay_price;
            guideParams.endToStart = R.id.pay_price;
            payBar.addView(guideView, guideParams);
        }
    }

    private void debugLog(Object info) {
    }

    /**
     * Fixed page name used as da_activity and as the prefix of view and dialog names in every
     * analytics record.
     */
    @Override
    public String getPageName() {
        return "我的会员";
    }
}
