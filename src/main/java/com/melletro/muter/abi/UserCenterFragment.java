/*
 * Runs the user-center tab: a RecyclerView whose header shows the avatar, the name and the
 * membership end times, and whose rows are UserSettingBean entries built by buildSettingItems,
 * each carrying its own click handler. refreshUserInfo runs from onCreateView and again on every
 * onResume; it reads login and VIP state from the USERINFO preferences, starts a coupon-list
 * request, and sets row tips and red points before notifying the adapter. The coupon request
 * reports back through an OkNetUtil callback, while the update check and the package cleanup run
 * through TaskRunner; the update check answers through a main-looper handler that dismisses the
 * shared loading dialog. Header taps and row taps share one 300 ms debounce array. The Context
 * saved in onAttach is used throughout, and page transitions cast it to an Activity.
 */
package com.melletro.muter.abi;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ai.model.PangolinDiscountBean;
import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.pay.PayMoreUtil;
import com.android.app.ui.MessageSettingActivity;
import com.melletro.muter.AppInstallHelper;
import com.melletro.muter.MessageManager;
import com.melletro.muter.GameUtil;
import com.melletro.muter.R;
import com.melletro.muter.ShareActivity;
import com.melletro.muter.abi.sdk10a.BaseRecyclerAdapter;
import com.melletro.muter.abi.sdk10a.BaseViewHolder;
import com.melletro.muter.abi.sdk10a.BitmapUtil;
import com.melletro.muter.common.SpM;
import com.melletro.muter.info.PhoneInfoUser;
import com.melletro.muter.message.MessageBean;
import com.melletro.muter.mode.ModeUtil;
import com.melletro.muter.router.ConfigUtil;
import com.melletro.muter.router.PageRouter;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;
import com.melletro.muter.wra.PMW;
import com.example.bytedancebi.BiPageProvider;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.TaskRunner;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the header views (user_info_layout and iv_customer_service) and
 * provides the page name used as the BI page key and as the prefix of several click labels.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener,BiPageProvider {
    private static final String TAG = "UserCenterFragmentNew";
    private View rootView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView vipEndTimeView;
    private TextView noAdEndTimeView;
    private Context context;
    private SharedPreferences userPrefs;
    private ImageView accountSettingIcon;
    private ImageView vipIcon;
    private ImageView noAdIcon;

    private LoadingDialog loadingDialog;
    private String downloadUrl;
    private String verName;
    private DownloadReceiver downloadReceiver;
    private BaseRecyclerAdapter<UserSettingBean> settingAdapter;
    private UserSettingBean vipItem;
    private UserSettingBean updateItem;
    private UserSettingBean infoItem;
    private UserSettingBean ticketItem;
    private UserSettingBean messageItem;
    private ImageView customerServiceIcon;
    /**
     * Receives the results of fetchUpdateInfo on the main looper. It overrides dispatchMessage,
     * not handleMessage, so the loading dialog is dismissed first for every message, whatever its
     * what value.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            loadingDialog.dismiss();
            // what 0 means the update check failed (no stream, unparsable info or an exception);
            // what 1 carries the parsed server data in the message bundle.
            switch (msg.what) {
                case 0:
                    String message = (String) context.getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String text = (String) context.getResources().getText(R.string.now_is_new_version);
                    Bundle data = msg.getData();
                    String serverVersion = (String) data.get("serverVersionCode");
                    // An empty server version code is treated as already up to date, and only the
                    // up-to-date toast is shown.
                    if (!StringUtil.isEmpty(serverVersion)) {
                        int localVersion = VersionManager.getInstance(context).getVersionCode();
                        boolean newVersion = VersionManager.getInstance(context).
                                isNewVersion(localVersion,
                                        Integer.parseInt(serverVersion));
                        // Persisting the comparison lets refreshUserInfo show the update row's red
                        // point later without repeating the network check.
                        AppPrefs.getInstance(context).put("isNewVersion", newVersion);
                        if (newVersion) {
                            data.getFloat("size", 0);
                            // The bundle is passed as it is to the dialog builder, which reads
                            // verName, content and size from it when fetchUpdateInfo put them
                            // there.
                            showUpdateDialog(data);
                        } else {
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Every later callback uses this saved Context rather than calling getActivity(), so none of
     * them may run before the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same USERINFO preferences are read again in refreshUserInfo and onClick to learn the
        // login state and the user data.
        userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        boolean unlogin = UserPrefs.getInstance().getBoolean(userPrefs, "USER_VIP_FIRST_CLICK");
        Log.d(TAG, "user_vip_unlogin = " + unlogin);
        PU.checkAppState(context);
        // The listener receives the whole message list and recounts the unread entries each time,
        // so the info-center red point follows the latest data.
        MessageManager.getInstance().addListener(context, messages ->
                updateInfoRedPoint(messages));
        // LoadingDialog is obtained through getInstance(); checkUpdate and onOneKeySpeedClick both
        // use the instance it returns.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
    }

    /**
     * Shows the info-center red point when at least one message has status 0. Example: statuses
     * [1, 0, 0] give count 2, so the point is shown; with [1, 1] it is hidden. A null list changes
     * nothing, and infoItem stays null until initViews has built the rows.
     */
    private void updateInfoRedPoint(List<MessageBean> data) {
        if (data != null) {
            int count = 0;
            for (int i = 0; i < data.size(); i++) {
                MessageBean bean = data.get(i);
                int status = bean.getStatus();
                if (status == 0) {
                    count++;
                }
            }
            if (infoItem != null) {
                infoItem.showRedPoint = count > 0;
                // 显示角标
                settingAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When inflation gives null, initViews and refreshUserInfo are skipped and the fragment
        // has no view; every later method that touches the header views depends on this branch
        // having run.
        rootView = ResourceUtil.inflate(context, R.layout.gc9);
        if (rootView != null) {
            initViews();
            refreshUserInfo();
        }
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
        // The receiver is registered only after the user accepts an update, so this field is null
        // in most sessions; it is cleared so that a later registerDownloadReceiver does not
        // unregister it a second time.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Posts the user's parameters, passed through AES.encrypt, to the coupon endpoint and hands
     * the parsed reply to handleTicketResponse. Nothing is sent until phone info is ready, and an
     * empty parameter string produces a server-exception toast instead of a request.
     */
    private void requestTicketList() {
        if (!PhoneInfoUser.isPhoneInfoReady(context)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        RequestParamsBuilder requestParamsBuilder = RequestParamsBuilder.getInstance();
        String requestParams = requestParamsBuilder.build(sp, context);
        Log.d(TAG, "requestParams = " + requestParams);
        if (TextUtils.isEmpty(requestParams)) {
            String serverExceptionText = ResourceUtil.getString(context, R.string.server_exception);
            ToastUtil.show(context, serverExceptionText);
            return;
        }
        String content = AES.encrypt(requestParams);
        Log.d(TAG, "content = " + content);
        // A failed request is only logged, so the coupon row keeps whatever tip it had before.
        OkNetUtil.getInstance().post(CommonData.MY_TICKET_URL, content, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The reply text is handed, together with CommonData.AESKey, to
                        // PU.decrypt; any exception from that call or from parsing is caught and
                        // logged, and the tip is left unchanged.
                        String content = PU.decrypt(response, CommonData.AESKey, "utf-8");
                        Log.d(TAG, "content = " + content);
                        TicketResponseBean ticketResponseBean = MyTicketActivity.parse(content);
                        if (ticketResponseBean != null) {
                            handleTicketResponse(ticketResponseBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.d(TAG, "onfalied = " + msg);
            }
        });
    }

    /**
     * Chooses the coupon row tip. IDs the user has already seen are stored as a comma list; each
     * valid, unexpired coupon goes into the soon-to-expire list or the waiting list, and a tip is
     * shown only when some unexpired coupon is not in the stored list. Needs ticketItem, which
     * buildSettingItems creates.
     */
    private void handleTicketResponse(TicketResponseBean ticketResponseBean) {
        String url = ticketResponseBean.getUrl();
        List<TicketBean> ticketsList = ticketResponseBean.getTickets();
        String currentTicketIds = SpM.getString(context, "alipay",
                "current_ticket_id_list", "");
        Log.d(TAG, "parseResponseBean: currentTicketIds = " + currentTicketIds);
        List<String> currentTicketIdList = new ArrayList<>();
        if (!TextUtils.isEmpty(currentTicketIds)) {
            // The -1 limit keeps empty trailing entries, so "a,b," gives ["a", "b", ""]. The list
            // is only used for contains checks.
            String[] split = currentTicketIds.split(",", -1);
            currentTicketIdList.addAll(Arrays.asList(split));
        }

        // Both lists are rebuilt from each reply, so coupons that have expired or disappeared
        // since the last reply drop out of them; onTicketClick reads these lists later.
        overdueTicketIds.clear();
        waitingTicketIds.clear();
        boolean hasNewUnusedTicket = false;
        if (ticketsList != null) {
            LogUtil.debug(TAG, "ticketsList size = " + ticketsList.size() + ", " + currentTicketIdList);
            for (int i = 0; i < ticketsList.size(); i++) {
                TicketBean ticketBean = ticketsList.get(i);
                if (ticketBean != null && ticketBean.isValid()) {
                    long expireTime = ticketBean.getExpireTime();
                    long serverTime = ticketResponseBean.getServerTime();
                    String ticketId = ticketBean.getId();
                    // The threshold is 3*24*60*60 = 259200 units of the server's time scale.
                    // Example: serverTime 1000 and expireTime 200000 differ by 199000, which is at
                    // most 259200, so the coupon goes to overdueTicketIds; expireTime 300000
                    // differs by 299000, so it goes to waitingTicketIds. An expireTime equal to
                    // serverTime is skipped.
                    if (expireTime > serverTime) {
                        // 表示是未过期的
                        if ((expireTime - serverTime) <= 3 * 24 * 60 * 60) {
                            // 小于等于 3天，显示快过期的提示语
                            overdueTicketIds.add(ticketId);
                        } else {
                            // 显示等待使用的提示语
                            waitingTicketIds.add(ticketId);
                        }
                        // 判断是否为新未使用的优惠券
                        if (!currentTicketIdList.contains(ticketId)) {
                            // A coupon can only be marked new here after it has been added to one
                            // of the two lists, so whenever this flag is true one of the branches
                            // below sets a tip.
                            hasNewUnusedTicket = true;
                        }
                    }
                }
            }
        }
        LogUtil.debug(TAG, "url = " + url + ", " + hasNewUnusedTicket);

        // 如果有新的未使用的优惠券则显示最小时间段的那个提示语
        if (hasNewUnusedTicket) {
            // The soon-to-expire wording wins: with one coupon near expiry and three waiting, the
            // tip is ticket_will_overdue.
            if (!overdueTicketIds.isEmpty()) {
                ticketItem.itemTip = getString(R.string.ticket_will_overdue);
            } else if (!waitingTicketIds.isEmpty()) {
                ticketItem.itemTip = getString(R.string.wait_for_use);
            }
        } else {
            // When every unexpired coupon has already been seen, the tip is cleared and the row
            // shows empty text.
            ticketItem.itemTip = null;
        }
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Runs each time the tab comes back, so login, VIP, coupon and update state are read again
     * after the user returns from any page opened here.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume: ");
        ArrayList<UserSettingBean> userSettingBeans = buildSettingItems();
        // Rows are compared only by count. Example: if the home-settings row becomes visible while
        // the user is away, the rebuilt list has one more row and replaces the adapter data; if
        // the count is unchanged, the adapter keeps its old list. Both lists share the reused vip,
        // ticket, info, message and update objects.
        if (userSettingBeans.size() != settingAdapter.getDatas().size()) {
            settingAdapter.upDateData(userSettingBeans);
        }
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        refreshUserInfo();
        // The service is started only for VIP or no-ad members, checked with false as the second
        // argument.
        if (VipUtil.isVipMember(context, false) || VipUtil.isNoAdMember(context, false)) {
            ServiceUtil.startService(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    /**
     * Fills the header and the row state from stored user data, then notifies the adapter once at
     * the end. It returns early before attach; after attach it needs initViews to have run,
     * because it uses the header views, vipItem and settingAdapter without null checks.
     */
    public void refreshUserInfo() {
        if (context == null) {
            return;
        }
        boolean loggedIn = UserPrefs.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        String userId = UserPrefs.getInstance().getUserId(context);
        // Every refresh also starts a coupon request, whose reply updates ticketItem separately
        // through handleTicketResponse.
        requestTicketList();
        // The default avatar is set first, so a logged-out user, or a missing or undecodable
        // cached icon, shows R.drawable.i9 and never a previous user's picture.
        avatarView.setImageResource(R.drawable.i9);
        if (loggedIn) {
            // The cached avatar file is named "usericon" plus the user ID, inside the icon
            // directory; it is decoded at up to 400x400 and cropped to 400x400.
            Bitmap bitmap = BitmapUtil.decodeSampledFile(BitmapUtil.getIconDir(context) + File.separator + "usericon" + userId, 400, 400);
            if (bitmap != null) {
                Log.d(TAG, "头像已存在，直接设置");
                avatarView.setImageBitmap(BitmapUtil.cropBitmap(bitmap, 400, 400, 0, 0));
            }
            // Name priority: the nickname if set, then the masked phone number, then the generic
            // has_login text.
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getString(userPrefs, CommonData.USER_NICKNAME))) {
                nameView.setText(UserPrefs.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            } else {
                String phoneNumber = UserPrefs.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Keeps the first three characters and everything from the eighth on. Example:
                    // "12345678901" becomes "123****8901".
                    phoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                    nameView.setText(phoneNumber);
                } else {
                    nameView.setText(R.string.has_login);
                }
            }
            String phone = UserPrefs.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            // The account-setting icon shows only for a logged-in user with no stored phone
            // number.
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE);
            }

            // Both keys are prefixed with the user ID, so each account keeps its own values; an
            // absent key reads as 0.
            int dueTime = userPrefs.getInt(userId + "DUE_321_TIME", 0);
            int hasExpiration = userPrefs.getInt(userId + "HASEXPIRATION", 0);
            Log.d(TAG, "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
            // Example: dueTime 4 with VIP type 4 gives has_due_time; dueTime 0 gives an empty tip;
            // dueTime 12 with hasExpiration 1 gives "12" followed by least_day.
            if (dueTime == 4 && UserPrefs.getInstance().getVipType(context) == 4) {
                String dueTimeTip = getString(R.string.has_due_time);
                vipItem.itemTip = dueTimeTip;
            } else if (dueTime == 0 || hasExpiration == 0) {
                vipItem.itemTip = "";
            } else {
                String leastDay = getString(R.string.least_day);
                vipItem.itemTip = dueTime + leastDay;
            }
            settingAdapter.notifyItemChanged(0);
        } else {
            nameView.setText(ResourceUtil.getString(context, R.string.user_unlogin));
            vipItem.itemTip = "";
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
        }
        // A VIP type of 0 or less, or exactly 4, is handled as a non-member below;
        // showVipTimeStyled receives the type and both order IDs and fills the two end-time views.
        int vipType = UserPrefs.getInstance().getInt(userPrefs, "USER_V001");
        PayMoreUtil.INSTANCE.showVipTimeStyled(context, vipType, VipUtil.getVipOrderId(context),
                VipUtil.getNoAdOrderId(context), vipEndTimeView, noAdEndTimeView);
        // For non-members both offer icons depend on PU.isRestricted; the no-ad icon is also
        // hidden for a free user. For members the no-ad icon is always hidden, and the VIP icon
        // shows only for type 5.
        if (vipType <= 0 || vipType == 4) {
            //非会员
            GameUtil.setVisible(vipIcon, !PU.isRestricted(context));
            GameUtil.setVisible(noAdIcon, !PU.isRestricted(context) && !VipUtil.isFreeUser(context));
        } else {
            GameUtil.setVisible(noAdIcon, false);
            GameUtil.setVisible(vipIcon, vipType == 5);
        }
        // The update red point needs the "isNewVersion" flag stored by the handler, and it stays
        // off while "update_ignore" is set; an ignored new version leaves showRedPoint as it was.
        boolean isNewVersion = AppPrefs.getInstance(context).getBoolean("isNewVersion", false);
        if (updateItem != null) {
            if (isNewVersion) {
                boolean ignore = AppPrefs.getInstance(context).getBoolean("update_ignore", false);
                Log.d(TAG, "ignore = " + ignore);
                if (!ignore) {
                    updateItem.showRedPoint = true;
                }
            } else {
                updateItem.showRedPoint = false;
            }
        }
        // This reset runs for every user, so whatever tip the login branch set above is replaced:
        // the VIP row ends up showing either a current discount tip or nothing.
        vipItem.itemTip = null;
        if (PayHelper.isDiscountEnabled(context)) {
            // 获取优惠结束时间
            long endTime = PayHelper.getDiscountEndTime(context);
            // 获取优惠券
            PangolinDiscountBean item = PayHelper.getDiscountBean(context);
            // The discount tip is shown only when discounts are enabled, a discount bean exists
            // and the current time is before a positive end time; an end time of 0 means no tip.
            if (item != null) {
                // 有优惠券
                //优惠期间
                if (endTime > 0 && System.currentTimeMillis() < endTime) {
                    //判断优惠时间是否在优惠有效期内
                    vipItem.itemTip = item.getDiscountTip();
                }
            }
        }
        // One full refresh redraws every row, so the red-point and tip changes made above appear
        // together.
        settingAdapter.notifyDataSetChanged();
        updateCustomerServiceVisibility();
    }

    /**
     * Builds the header view and the settings list. The header is inflated without a parent, which
     * is why its layout params (full width, 172 dp high) are set before addHeaderView. Field
     * assignments at the end give refreshUserInfo its icon views.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View recyclerHeader = inflater.inflate(R.layout.c8, null);
        avatarView = recyclerHeader.findViewById(R.id.iv_icon);
        nameView = recyclerHeader.findViewById(R.id.tv_user_name);
        vipEndTimeView = recyclerHeader.findViewById(R.id.tv_vip_end_time);
        noAdEndTimeView = recyclerHeader.findViewById(R.id.tv_no_ad_end_time);
        View layout = recyclerHeader.findViewById(R.id.user_info_layout);
        layout.setOnClickListener(this);
        RecyclerView settingRecycler = rootView.findViewById(R.id.user_setting_recycler);
        settingRecycler.setLayoutManager(new LinearLayoutManager(context));
        settingRecycler.setNestedScrollingEnabled(false);
        settingRecycler.setHasFixedSize(true);
        ArrayList<UserSettingBean> userSettingBeans = buildSettingItems();
        // R.layout.bl is the row layout; each row reads its icon, title, red point and tip from
        // the UserSettingBean at its position.
        settingAdapter = new BaseRecyclerAdapter<UserSettingBean>(context, R.layout.bl, userSettingBeans) {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder vh = super.onCreateViewHolder(parent, viewType);
                // Each row is wired once, when its holder is created; the bean is looked up at
                // click time, so a rebound holder always runs the handler of its current row.
                vh.itemView.setOnClickListener(v -> onItemClick(vh, v));
                return vh;
            }

            private void onItemClick(BaseViewHolder vh, View v) {
                // Uses the same clickTimes array as onClick, so a tap within 300 ms of any earlier
                // header or row tap is dropped. Example: taps at 1000, 1200 and 1450 ms: the
                // second and third are both dropped (200 and 250 ms), because each tap moves the
                // timestamps even when it is rejected.
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300L) {
                    return;
                }
                // getAdapterPosition gives the index used into getDatas(); a negative value means
                // the holder has no current row, and the tap is ignored.
                int position = getAdapterPosition(vh);
                if (position >= 0) {
                    UserSettingBean userSettingBean = getDatas().get(position);
                    userSettingBean.listener.onClick(v);
                }
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                ImageView settingIcon = (ImageView) holder.findViewById(R.id.setting_icon);
                ImageView settingRedPoint = (ImageView) holder.findViewById(R.id.notification_img);
                TextView settingTitle = (TextView) holder.findViewById(R.id.setting_title);
                TextView tvExpirationTime = (TextView) holder.findViewById(R.id.tv_expiration_time);
                int index = getAdapterPosition(holder);
                if (index >= 0) {
                    UserSettingBean bean = getDatas().get(index);
                    Log.d(TAG, "onBindViewHolder: " + index + ", " + bean);
                    if (bean != null) {
                        settingIcon.setImageResource(bean.drawableId);
                        settingTitle.setText(bean.itemTextId);
                        settingRedPoint.setVisibility(bean.showRedPoint ? View.VISIBLE : View.GONE);
                        // A null tip, such as the cleared coupon tip, shows as empty text.
                        tvExpirationTime.setText(bean.itemTip);
                        // The white background is set on every bind; the spacing from the item
                        // decoration is left uncovered and shows the parent's background as
                        // separators.
                        holder.itemView.setBackgroundResource(R.color.color_ffffff);
                    }
                }

            }
        };
        settingRecycler.setAdapter(settingAdapter);
        recyclerHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, 172)));
        settingAdapter.addHeaderView(recyclerHeader);
        settingRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adapter position 0 is the header, so rows start at 1 and realPosition maps back
                // into getDatas(); example: adapter position 3 reads row index 2.
                int itemPosition = parent.getChildAdapterPosition(view);
                Log.d(TAG, "getItemOffsets: " + itemPosition + ", " + view);
                // Only rows get offsets; the header's outRect keeps whatever the super call set.
                if (itemPosition >= 1) {
                    int realPosition = itemPosition - 1;
                    int drawableId = settingAdapter.getDatas().get(realPosition).drawableId;
                    // 需要在 top(上分隔线) 或者 Bottom(下分隔线) 是有空隙，然后背景色就会透过来
                    if (drawableId == R.drawable.dc7/*我的-分享给好友 icon*/
                            || drawableId == R.drawable.k1) {
                        // The memory-clean row (k1) and the share row (dc7) open new groups with
                        // an 8 dp gap above them; every other row gets a 0.3 dp gap, which acts as
                        // a thin divider line.
                        outRect.top = DensityUtil.dp2px(context, 8); //增加顶部距离
                    } else {
                        outRect.top = DensityUtil.dp2px(context, 0.3f);
                        Log.d(TAG, "getItemOffsets: " + DensityUtil.dp2px(context, 0.3f));
                    }
                }
            }
        });
        // These header views are looked up last; refreshUserInfo and
        // updateCustomerServiceVisibility use them without null checks, so initViews has to run
        // first.
        customerServiceIcon = recyclerHeader.findViewById(R.id.iv_customer_service);
        customerServiceIcon.setOnClickListener(this);
        accountSettingIcon = recyclerHeader.findViewById(R.id.iv_account_setting);
        vipIcon = recyclerHeader.findViewById(R.id.iv_vip_icon);
        noAdIcon = recyclerHeader.findViewById(R.id.iv_no_ad_icon);
    }

    /**
     * vipItem, ticketItem, infoItem, messageItem and updateItem are created once and reused, so
     * their tips and red points survive rebuilds. Every other row is a new object on each call.
     * messageItem's red point is read again from message_setting_once.
     */
    private ArrayList<UserSettingBean> buildSettingItems() {
        ArrayList<UserSettingBean> userSettingBeans = new ArrayList<>();
        if (vipItem == null)
            vipItem = new UserSettingBean(R.drawable.k3,
                    R.string.local_app_vip, (v) -> onVipClick(v));
        userSettingBeans.add(vipItem);
        if (ticketItem == null)
            ticketItem = new UserSettingBean(R.drawable.k2,
                    R.string.my_ticket_center, (v) -> onTicketClick(v));
        userSettingBeans.add(ticketItem);
        // 先加 App 锁
        userSettingBeans.add(new UserSettingBean(R.drawable.i4,
                R.string.lock_manager_name, (v) -> onAppLockClick(v)));
        userSettingBeans.add(new UserSettingBean(R.drawable.k1,
                R.string.memory_clean, (v) -> onMemoryCleanClick(v)));
        userSettingBeans.add(new UserSettingBean(R.drawable.ht,
                R.string.task_clean, (v) -> onOneKeySpeedClick(v)));
        // 再加隐私管理
        userSettingBeans.add(new UserSettingBean(R.drawable.hy,
                R.string.privacy_setting, (v) -> onPrivacyClick(v)));
        // 消息中心
        if (infoItem == null) {
            infoItem = new UserSettingBean(R.drawable.hk,
                    R.string.information_center, (v) -> onInfoCenterClick(v));
        }
        userSettingBeans.add(infoItem);
        // 通知消息配置，8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (messageItem == null)
                messageItem = new UserSettingBean(R.drawable.hl,
                        R.string.message_setting, (v) -> onMessageSettingClick(v));
            boolean once = SpM.getBoolean(context, "app_info", "message_setting_once", false);
            messageItem.showRedPoint = !once;
            userSettingBeans.add(messageItem);
        }
        // The home-settings row appears when either the dialog flag is set or the cloud tab has
        // already been entered once; for a fresh install, where the defaults are false and true,
        // it is absent.
        boolean isWechatForCloudDialog = SpM.getBoolean(context,
                "app_info", "wechat_dialog_for_cloud_", false);
        boolean firstEnterCloudTab = SpM.getBoolean(context,
                "cloud_phone", "first_enter_cloud_tab", true);
        if (isWechatForCloudDialog || !firstEnterCloudTab) {
            userSettingBeans.add(new UserSettingBean(R.drawable.hi,
                    R.string.main_page_setting, (v) -> onHomeSettingClick(v)));
        }
        userSettingBeans.add(new UserSettingBean(R.drawable.dc7,
                R.string.share_to_friend, (v) -> onShareClick(v)));
        userSettingBeans.add(new UserSettingBean(R.drawable.i2,
                R.string.f_a_q, (v) -> onFaqClick(v)));
        userSettingBeans.add(new UserSettingBean(R.drawable.h5,
                R.string.feedback, (v) -> onFeedbackClick(v)));
        if (updateItem == null)
            updateItem = new UserSettingBean(R.drawable.gp,
                    R.string.majia_check_update, (v) -> onCheckUpdateClick(v));
        userSettingBeans.add(updateItem);
        userSettingBeans.add(new UserSettingBean(R.drawable.uv0,
                R.string.about_us, (v) -> onAboutClick(v)));
        return userSettingBeans;
    }

    /**
     * Sends two click reports, then opens the VIP page, which sends its own page report as well.
     */
    private void onVipClick(View v) {
        BiReport.builder()
                .clickView(getPageName(), getPageName() + "-我的会员");
        //数据上报 会员
        BiEventBuilder.getInstance()
                .newEvent()
                .setEvent(121000)
                .setSlot(7)
                .setClick()
                .send(context);
        openVipPage();
    }

    /**
     * Tapping the coupon row while a tip shows marks every currently unexpired coupon as seen, so
     * the next reply finds nothing new and clears the tip.
     */
    private void onTicketClick(View v) {
        BiReport.builder()
                .clickView(getPageName(), "我的-我的优惠券");
        if (!TextUtils.isEmpty(ticketItem.itemTip)) {
            if (!overdueTicketIds.isEmpty() || !waitingTicketIds.isEmpty()) {
                // This merges the waiting IDs into overdueTicketIds itself; the list is rebuilt on
                // the next reply. Example: overdue [a], waiting [b, c] stores "a,b,c", replacing
                // the old list, so IDs the server no longer returns drop out.
                overdueTicketIds.addAll(waitingTicketIds);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < overdueTicketIds.size(); i++) {
                    String id = overdueTicketIds.get(i);
                    sb.append(id);
                    if (i < overdueTicketIds.size() - 1) {
                        sb.append(",");
                    }
                }
                LogUtil.debug(TAG, "onBindViewHolder: sb=" + sb);
                SpM.putString(context, "alipay",
                        "current_ticket_id_list", sb.toString());
                // 清空提示语
                ticketItem.itemTip = null;
            }
        }
        // The coupon page opens on every tap, whether or not a tip was shown.
        PageRouter pageRouter = PageRouter.getInstance(context);
        pageRouter.open("myTicket");
    }

    private void onAppLockClick(View v) {
        //数据上报 应用锁
        BiReport.builder()
                .clickView(getPageName(), getPageName() + "-应用加锁");
        BiEventBuilder.getInstance()
                .newEvent()
                .setPage(105)
                .setEvent(2)
                .setSource()
                .send(context);
        // The lock page opens at once when either PU check returns true. Otherwise a logged-in
        // no-ad member first goes through PayFlowManager with type 4: success opens the lock page
        // and failure opens the VIP page. Every other user goes straight to the VIP page.
        if (PU.checkAppState(context) || PU.isRestricted(context)) {
            openLockApp();
        } else {
            // The login and VIP values are read here; vipOk only feeds the log line that follows.
            boolean signIn = UserPrefs.getInstance().isLoggedIn(this.context);
            boolean vipOk = VipUtil.isVipActive(context, true);
            Log.d(TAG, "onSingleClick: vip=" + vipOk);
            if (signIn && VipUtil.isNoAdMember(context, false)) {
                PayFlowManager.getInstance().start(context,
                        4,
                        new PayFlowManager.Callback() {
                            @Override
                            public void onSuccess() {
                                openLockApp();
                            }

                            @Override
                            public void onFailed() {
                                openVipPage();
                            }
                        });
            } else {
                openVipPage();
            }
        }
    }

    /**
     * 内存管理与清理
     */
    private void onMemoryCleanClick(View v) {
        BiReport.builder()
                .clickView(getPageName(), "我的-内存管理与清理");
        BiEventBuilder.getInstance()
                .newEvent()
                .setPage(105)
                .setEvent(1)
                .setAdded()
                .send(context);

        Intent memoryCleanIntent = new Intent(context, MemoryCleanActivity.class);
        context.startActivity(memoryCleanIntent);
        // Casts the context to Activity, so this only works while the fragment is hosted by an
        // Activity.
        overridePageTransition();
    }

    /**
     * Shows the cleaning dialog before handing the work to TaskRunner; cleanDeadPackages dismisses
     * that dialog on both success and failure.
     */
    private void onOneKeySpeedClick(View v) {
        BiReport.builder()
                .clickView(getPageName(), "我的-一键加速");
        PackageCleaner packageCleaner = PackageCleaner.getInstance(context);
        // This is the instance onCreate also got from getInstance(), here initialised again with
        // the same context.
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.init(context);
        dialog.showMessage(R.string.cleaning);
        TaskRunner.execute(() -> cleanDeadPackages(packageCleaner, dialog));
    }

    /**
     * Walks every user ID from 0 to getMaxUserId inclusive and removes each recorded package that
     * PackageCleaner reports as not alive, then commits once. Example: a maximum of 2 checks users
     * 0, 1 and 2. Any exception stops the loop, skips the commit and the completion toast, and
     * only dismisses the dialog.
     */
    private void cleanDeadPackages(PackageCleaner packageCleaner, LoadingDialog dialog) {
        try {
            PMW manager = PMW.getInstance();

            // 获取用户
            int maxUserId = AppInstallHelper.getMaxUserId(context);
            for (int userId = 0; userId <= maxUserId; userId++) {
                // 该用户下已安装的包名
                SparseArray<HashMap<String, Object>> array = manager.getPackages(userId);
                // The sparse-array keys are not used; each value is the package-info map of one
                // entry, read through keyAt and get.
                for (int i = 0; i < array.size(); i++) {
                    HashMap<String, Object> appInfo = array.get(array.keyAt(i));
                    // Each entry is expected to hold a "pkg" value; the commit runs only after
                    // every user has been scanned.
                    String pkg = appInfo.get("pkg").toString();
                    if (!packageCleaner.isPackageAlive(pkg, userId)) {
                        manager.removePackage(userId, pkg);
                    }
                }
            }
            packageCleaner.commit();
            dialog.dismiss();
            ToastUtil.show(context, ResourceUtil.getString(context, R.string.clean_complete));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            dialog.dismiss();
        }
    }

    private void onPrivacyClick(View v) {
        BiReport.builder()
                .clickView(getPageName(), "我的-隐私管理与权限");
        // Uses the fragment's own startActivity and then sets the slide transition on the host
        // Activity.
        startActivity(new Intent(context, PrivacySettingActivity.class));
        overridePageTransition();
    }

    private void onInfoCenterClick(View v) {
        //消息中心
        BiReport.builder()
                .clickView(getPageName(), "我的-消息中心");
        BiEventBuilder.getInstance()
                .newEvent()
                .setPage(105)
                .setEvent(2)
                .setAdded()
                .send(context);
        openInfoCenter();
    }

    private void onMessageSettingClick(View v) {
        //检查消息配置
        BiReport.builder()
                .clickView(getPageName(), "我的-检查消息配置");
        // This clears the shown row's flag; the next buildSettingItems reads it again from
        // message_setting_once, which MessageSettingActivity sets.
        messageItem.showRedPoint = false;
        // The flag is cleared before the settings page opens; onResume then rebuilds the row list,
        // and the new value of message_setting_once decides the red point.
        startActivity(new Intent(context, MessageSettingActivity.class));
    }

    private void onHomeSettingClick(View v) {
        //首页设置
        BiReport.builder()
                .clickView(getPageName(), "我的-首页设置");
        startActivity(new Intent(context, InstallTypeSettingActivity.class));
    }

    private void onShareClick(View v) {
        //分享给好友
        BiReport.builder()
                .clickView(getPageName(), getPageName() + "-分享给好友");
        BiEventBuilder.getInstance()
                .newEvent()
                .setPage(105)
                .setEvent(2)
                .setClick()
                .send(context);
        Intent shareIntent = new Intent();
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The component is built from this app's package name and the ShareActivity class name, so
        // the intent reaches the share page in this app; the new-task and read-URI flags go with
        // it.
        shareIntent.setComponent(new ComponentName(context.getPackageName(),
                ShareActivity.class.getName()));
        startActivity(shareIntent);
    }

    private void onFaqClick(View v) {
        //常见问题
        BiReport.builder()
                .clickView(getPageName(), "我的-常见问题");
        Bundle args = new Bundle();
        // The FAQ address and the feedback value are read from ConfigUtil and formatted into the
        // router URL as the url and from parameters; the Bundle passed with it is empty.
        String feedbackConfig = ConfigUtil.getConfig("feedback");
        String urlConfig = ConfigUtil.getConfig(CommonData.COMMON_QUESTION_URL);
        String url = String.format("dualaid://page.da/aliWeb?url=%s&from=%s",
                urlConfig, feedbackConfig);
        PageRouter pageRouter = PageRouter.getInstance(context);
        pageRouter.withExtras(args).openUrl(url);
    }

    private void onFeedbackClick(View v) {
        //意见反馈
        BiReport.builder()
                .clickView(getPageName(), getPageName() + "-意见反馈");
        Intent feedback = new Intent();
        feedback.setClass(context, FeedbackActivity.class);
        // Setting both the class and the package keeps the feedback intent inside this app.
        feedback.setPackage(context.getPackageName());
        startActivity(feedback);
        overridePageTransition();
    }

    private void onCheckUpdateClick(View v) {
        //检查更新
        BiReport.builder()
                .clickView(getPageName(), "我的-检查更新");
        checkUpdate();
    }

    private void onAboutClick(View v) {
        //关于
        BiReport.builder()
                .clickView(getPageName(), "我的-关于");
        BiEventBuilder.getInstance()
                .newEvent()
                .setPage(105)
                .setEvent(1)
                .setAbout()
                .send(context);
        // An implicit "show_about" action limited to this app's package; the new-task flag is set
        // because it is started through the context and not through the fragment.
        Intent intent = new Intent("show_about");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overridePageTransition();
    }

    /**
     * 计算客服控件是否显示
     */
    private void updateCustomerServiceVisibility() {
        // The customer-service icon shows in domestic mode or for VIP members, and is hidden
        // otherwise; it runs at the end of every refreshUserInfo.
        boolean shouldShow = ModeUtil.isDomestic(context) || VipUtil.isVipMember(context, false);
        customerServiceIcon.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private void overridePageTransition() {
        Activity activity = (Activity) context;
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Two slots, the previous tap time and the latest one, shared by onClick and the row click
     * handler for debouncing.
     */
    private final long[] clickTimes = new long[2];

    @Override
    public void onClick(View v) {
        //快速点击判断
        clickTimes[0] = clickTimes[1];
        // Example: a header tap at 5000 ms after a row tap at 4800 ms gives a gap of 200 ms, which
        // is under 300, so it is ignored.
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300L) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.user_info_layout) {
            // The same USER_STATUS flag that refreshUserInfo uses decides between the
            // personal-info page and the login page.
            if (UserPrefs.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS)) {
                //个人信息
                BiReport.builder()
                        .clickView(getPageName(), "我的-用户头像ICON区域-个人信息");
                BiEventBuilder.getInstance().newEvent().setPage(105)
                        .setEvent(1)
                        .setUserInfo()
                        .send(context);
                openPersonalInfo();
            } else {
                BiReport.builder()
                        .clickView(getPageName(), "我的-用户头像ICON区域-立即登录");
                openLogin();
                BiEventBuilder.getInstance().newEvent().setPage(105)
                        .setEvent(1)
                        .setLogin()
                        .send(context);
            }
        } else if (id == R.id.iv_customer_service) {
            //我的-右上角联系客服icon
            BiReport.builder()
                    .clickView(getPageName(), "我的-右上角联系客服icon");
            startActivity(new Intent(context, CustomerServiceActivity.class));
            overridePageTransition();
        }
    }

    private void openVipPage() {
        // Every path to the VIP page sends this page report before routing to "vipMember2".
        BiEventBuilder.getInstance().newEvent().setPage(105)
                .setEvent(2)
                .setVip()
                .send(context);
        PageRouter pageRouter = PageRouter.getInstance(context);
        pageRouter.open("vipMember2");
    }

    private void openInfoCenter() {
        Intent intent = new Intent(context, InfoCenterActivity.class);
        context.startActivity(intent);
        overridePageTransition();
        // The red point is cleared locally as soon as the info center opens; the next message-list
        // update from MessageManager recounts the unread messages and may show it again.
        if (infoItem != null) {
            infoItem.showRedPoint = false;
            settingAdapter.notifyDataSetChanged();
        }
    }

    private void openPersonalInfo() {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    private void openLockApp() {
        // The lock page is reached through the "show_lock_app" action, limited to this app's
        // package, with the LockAppActivity class name passed as the targetActivity extra.
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", LockAppActivity.class.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent(context, LoginSelectActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // The loading dialog shown here is dismissed by the handler, which receives a message from
        // every path through fetchUpdateInfo.
        loadingDialog
                .showMessage(R.string.now_check);
        // The fetch runs through TaskRunner, and all results go back through handler messages; the
        // downloadUrl and verName fields are written on that path and read later in
        // registerDownloadReceiver.
        TaskRunner.execute(this::fetchUpdateInfo);
    }

    private void fetchUpdateInfo() {
        // Downloads and parses the update description. A null call, an unsuccessful response, a
        // null body, a null parse result or any exception all end as what 0; success stores the
        // MD5, name and version in AppPrefs and sends what 1 with the bundle.
        String url = VersionManager.getInstance(context).getUpdateUrl();
        InputStream is = null;
        try {
            Call<ResponseBody> call = RetrofitUtil.INSTANCE.create().getUrl(url);
            if (null != call) {
                Response<ResponseBody> response = call.execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ResponseBody body = response.body();
                    is = body.byteStream();
                }
            }
            Log.d(TAG, "run: is = " + is);
            // A null stream covers a null call, a failed response and an empty body, and all of
            // them lead to the same network-error toast.
            if (is == null) {
                handler.sendEmptyMessage(0);
                return;
            }
            // 解析更新信息
            UpdateInfo info = UpdateInfoParser.getInstance().parse(is);
            if (info == null) {
                handler.sendEmptyMessage(0);
                return;
            }
            String serverVersionCode = info.getVersionCode();
            // downloadUrl is kept in a field, because the download starts only later, after the
            // user accepts in the update dialog.
            downloadUrl = info.getDownloadUrl();
            verName = info.getVerName();
            String md5 = info.getMd5();
            String content = info.getContent();
            AppPrefs.getInstance(context).put("MD5", md5);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("serverVersionCode", serverVersionCode);
            // verName and content go into the bundle only when non-empty, so the dialog may find
            // them missing.
            if (!TextUtils.isEmpty(verName)) {
                bundle.putString("verName", verName);
            }
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("content", content);
            }

            // The size is parsed as an integer and stored as a float. Example: "2048" is stored as
            // 2048.0f; text such as "2.5MB" fails to parse, the exception is swallowed and no size
            // key is added.
            String size = info.getSize();
            if (null != size && size.length() > 0) {
                try {
                    int filesize = Integer.parseInt(size);
                    bundle.putFloat("size", filesize);
                } catch (Exception e) {

                }
            }
            AppPrefs.getInstance(context).put("mVerName", verName);
            AppPrefs.getInstance(context).put("mVerCose", serverVersionCode);
            msg.setData(bundle);
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (Exception e) {
            //服务器或者网络异常
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        } finally {
            // The stream is closed in finally, so it is released on the success path and on the
            // exception path alike.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A new version clears any earlier ignore choice and lights the update red point before the
     * dialog shows. The left button saves update_ignore and hides the point; the right button
     * registers the download receiver and starts the download.
     */
    private void showUpdateDialog(Bundle data) {
        if (updateItem != null) {
            AppPrefs.getInstance(context).remove("update_ignore");
            updateItem.showRedPoint = true;
            settingAdapter.notifyDataSetChanged();
        }
        Dialog dialog = UpdateDialogUtil.createUpdateDialog(context, data, new ConfirmDialog.Callback() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (updateItem != null) {
                    // The stored ignore flag is what refreshUserInfo checks, so the red point
                    // stays off on later refreshes until a new check clears the flag again.
                    AppPrefs.getInstance(context).put("update_ignore", true);
                    updateItem.showRedPoint = false;
                    settingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                registerDownloadReceiver();
            }
        });
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is shown only when the context is an Activity that is not finishing, and it
        // is made non-cancelable, so it can only be closed through one of its two buttons.
        if (null != dialog && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    //注册广播接收者
    protected void registerDownloadReceiver() {
        // Listens for download completion and for taps on the download notification. The download
        // starts only when downloadUrl is non-empty. The receiver of an earlier accept is replaced,
        // and the last one is released with the page's view.
        IntentFilter filter = new IntentFilter();
        //下载完成广播
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        //下载通知栏被点击广播
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Accepting twice would otherwise leave an earlier receiver registered; onDestroyView
        // unregisters the last one.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadReceiver();
        context.registerReceiver(downloadReceiver, filter);
        if (!StringUtil.isEmpty(downloadUrl)) {
            if (null != downloadUrl) {
                UpdateDialogUtil.startDownload(context, downloadUrl);
            }
        }
    }

    @Override
    public String getPageName() {
        return "主界面-我的Tab";
    }

    /**
     * One settings row: icon and title resource IDs, the click handler called from onItemClick,
     * and the two mutable display fields that refreshUserInfo, handleTicketResponse and the click
     * handlers change before notifying the adapter.
     */
    static class UserSettingBean {
        int drawableId;
        int itemTextId;
        View.OnClickListener listener;
        /**
         * Read by onBindViewHolder to show or hide the row's notification image; it starts false.
         */
        boolean showRedPoint;
        /**
         * Shown as the row's right-hand text; null and "" both show as empty text.
         */
        String itemTip;

        public UserSettingBean(int drawableId, int itemTextId, View.OnClickListener listener) {
            this.drawableId = drawableId;
            this.itemTextId = itemTextId;
            this.listener = listener;
        }

        @Override
        public String toString() {
            return "UserSettingBean{" +
                    "drawableId=" + drawableId +
                    ", itemTextId=" + itemTextId +
                    ", mListener=" + listener +
                    ", showRedPoint=" + showRedPoint +
                    ", itemTip='" + itemTip + '\'' +
                    '}';
        }
    }

    /**
     * Unexpired coupon IDs within 259200 time units of expiry, filled by handleTicketResponse;
     * onTicketClick also merges the waiting IDs into this list before saving it.
     */
    List<String> overdueTicketIds = new ArrayList<>();
    /**
     * Unexpired coupon IDs further from expiry; rebuilt on each coupon reply together with
     * overdueTicketIds.
     */
    List<String> waitingTicketIds = new ArrayList<>();
}
