package com.melletro.muter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.bean.AppItem;
import com.android.app.cloud.adapter.CloudPayDialog;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.recycler.base.item.AdapterItem;
import com.android.app.ui.AppNewRecyclerAdapter;
import com.android.app.ui.PopupView;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.PromptUtil;
import com.melletro.muter.AppListManager;
import com.melletro.muter.DragState;
import com.melletro.muter.GameUtil;
import com.melletro.muter.R;
import com.melletro.muter.abi.AddAppRecorder;
import com.melletro.muter.abi.AnimStopper;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.abi.BiEventBuilder;
import com.melletro.muter.abi.ConfirmDialog;
import com.melletro.muter.abi.IconAnimation;
import com.melletro.muter.abi.LaunchRecorder;
import com.melletro.muter.abi.LoadingDialog;
import com.melletro.muter.abi.MyTicketActivity;
import com.melletro.muter.abi.PageHelper;
import com.melletro.muter.abi.PayManager;
import com.melletro.muter.abi.PreLaunchChecker;
import com.melletro.muter.abi.RecommManager;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.abi.TicketManager;
import com.melletro.muter.abi.ToastUtil;
import com.melletro.muter.abi.UserCenterActivity;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.sdk.GridPage;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.common.SpM;
import com.melletro.muter.common.cloud.CloudConfig;
import com.melletro.muter.free.FTI;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.swipe.GlobalConfig;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the grid of the apps that the user has added to the spaces (uid), then the
 * recommended apps. Its receiver is MainFragmentReceiver; its dialogs' listeners and its callbacks are
 * the classes nested at its end.
 */
public class MainFragment extends Fragment implements CloudPayDialog.PayResultCallback {
    private static final String TAG = "MainFragment";
    private static final String UNBLOCK_PKG = "com.mm.tencent.unblock";
    private static final String WECHAT = "com.tencent.mm";
    /** Whether the grid holds apps of more than one space. */
    private static boolean spaceMode;

    /** The add guide over the grid (its hint), shown while no app is added. */
    View gridFrame;
    private RecyclerView gridView;
    private View addButton;
    private View hintView;
    private View addPrivView;
    private View cloudView;
    private FrameLayout popupContainer;
    private FrameLayout adContainer;
    private AppNewRecyclerAdapter appAdapter;
    private AppGrid appGrid;
    private DragHelper touchHelper;
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    private final MainFragmentReceiver receiver = new MainFragmentReceiver(this);
    private String pkgName;
    private boolean installing;
    private int launchUid = -1;
    private AvdsFactory banner;
    private boolean adLoading;
    private int adRetries;
    /** The cloud entry: -1 to be checked, 0 hidden, 1 shown. */
    private int checkCloud = -1;
    private boolean renewChecked;
    /** The signed-in user's tickets, as last loaded. */
    private List<TicketBean> tickets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        gridView = view.findViewById(R.id.app_grid);
        gridFrame = view.findViewById(R.id.grid_frame);
        addButton = view.findViewById(R.id.btn_add);
        hintView = view.findViewById(R.id.tv_hint);
        addPrivView = view.findViewById(R.id.tv_add_priv);
        cloudView = view.findViewById(R.id.tv_cloud);
        popupContainer = view.findViewById(R.id.popup_container);
        adContainer = view.findViewById(R.id.ad_container);
        addButton.setOnClickListener(v -> onStartAddFlow());
        addPrivView.setOnClickListener(v -> onStartAddFlow());
        cloudView.setOnClickListener(v -> openCloudPay());
        view.findViewById(R.id.tv_mine).setOnClickListener(v -> startActivity(new Intent(requireContext(), UserCenterActivity.class)));
        appAdapter = new AppNewRecyclerAdapter(requireActivity());
        appGrid = new AppGrid(this);
        gridView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        gridView.setAdapter(appAdapter);
        setupDrag(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        String prefix = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{AppListManager.actionUpdate, "com.galtenor.kxqp.downloadcomponent.error",
                "com.galtenor.kxqp.downloadcomponent.progress", ".action.switch.button", ".action.BADGE_REPORT",
                ".action.refresh_all_ad", ".action.check.cloud.show", ".action.refresh.app", ".b64.action.addList.done",
                ".b64.action.stop.animation", ".action.add.local.app", ".action.show.unblock_icon",
                ".action.launch_app.success"}) {
            filter.addAction(prefix + action);
        }
        context.registerReceiver(receiver, filter);
        AppListManager.getInstance().init(context);
        GlobalConfig.refresh(context);
        refreshList(this);
        if (RecommManager.isRecommEnabled(context)) {
            refreshRecommend(this);
        }
        checkCloudShow(this);
        if (UserPrefs.getInstance().isLoggedIn(context)) {
            String params = RequestParamsBuilder.getInstance()
                    .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
            OkNetUtil.getInstance().post(CommonData.MY_TICKET_URL, AES.encrypt(params), new TicketListCallback(this));
        }
        AppListManager.getInstance().refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!renewChecked) {
            renewChecked = true;
            showRenewDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        appAdapter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
    }

    // ---- the handler's messages (posted by MainFragmentReceiver) ----

    private boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        Context context = requireContext();
        switch (msg.what) {
            case 8: // install an APK: {apkPath} or {apkPath, pkg}
                String[] paths = (String[]) msg.obj;
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(paths[0], 0);
                String pkg = paths.length > 1 ? paths[1] : info == null ? null : info.packageName;
                installing = false;
                IconAnimation.getInstance().setPlaying(false);
                appAdapter.setInstallingLastUseItem(false);
                if (pkg == null) {
                    Toast.makeText(context, R.string.install_failed, Toast.LENGTH_SHORT).show();
                } else {
                    add(context, new AppInfo(pkg, GameUtil.getAppName(context, pkg), 0), 0);
                }
                break;
            case 22: // an add is done: show the app's cell
                int index = appAdapter.findAppIndex((String) msg.obj, msg.arg1);
                gridView.scrollToPosition(index);
                LogUtil.d(TAG, "added " + msg.obj + " at " + index + (msg.arg2 == 102 ? " (spaces)" : ""));
                break;
            case 23: // a download failed
            case 24: // a download's progress
                boolean done = msg.what == 23 || msg.arg1 >= 100;
                for (AppInfo app : appAdapter.getAppList()) {
                    if (TextUtils.equals(app.getGameId(), (String) msg.obj)) {
                        app.setWaitInstall(done ? 0 : 1);
                    }
                }
                appAdapter.notifyDataSetChanged();
                if (msg.what == 23 && msg.arg2 == 0) {
                    Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case 54: // the animations were stopped: redraw
                appAdapter.notifyDataSetChanged();
                break;
            case 69: // no ad came: ask again, three times at most
                adLoading = false;
                if (adRetries++ < 3) {
                    context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh_all_ad"));
                }
                break;
            default:
                return false;
        }
        return true;
    }

    // ---- members of MainFragmentReceiver ----

    static Context getHostContext(MainFragment fragment) {
        return fragment.getContext();
    }

    static Activity getHostActivity(MainFragment fragment) {
        return fragment.getActivity();
    }

    static void setPkgName(MainFragment fragment, String pkgName) {
        fragment.pkgName = pkgName;
    }

    static String getPkgName(MainFragment fragment) {
        return fragment.pkgName;
    }

    static AppGrid getAppGrid(MainFragment fragment) {
        return fragment.appGrid;
    }

    static AppNewRecyclerAdapter getAppAdapter(MainFragment fragment) {
        return fragment.appAdapter;
    }

    static void setInstalling(MainFragment fragment, boolean installing) {
        fragment.installing = installing;
    }

    static Handler getHandler(MainFragment fragment) {
        return fragment.handler;
    }

    static View getAddButton(MainFragment fragment) {
        return fragment.addButton;
    }

    static View getHintView(MainFragment fragment) {
        return fragment.hintView;
    }

    static View getAddPrivView(MainFragment fragment) {
        return fragment.addPrivView;
    }

    static DragHelper getTouchHelper(MainFragment fragment) {
        return fragment.touchHelper;
    }

    static AvdsFactory getBanner(MainFragment fragment) {
        return fragment.banner;
    }

    static void setAdLoading(MainFragment fragment, boolean loading) {
        fragment.adLoading = loading;
    }

    static void setLaunchUid(MainFragment fragment, int uid) {
        fragment.launchUid = uid;
    }

    static void setCheckCloud(MainFragment fragment, int checkCloud) {
        fragment.checkCloud = checkCloud;
    }

    static boolean isSpaceMode() {
        return spaceMode;
    }

    /** Loads the stored list into the grid, each cell keeping its download or install state; the add guide shows while it is empty. */
    static void refreshList(MainFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        List<AppInfo> list = AppListStore.load(context);
        for (AppInfo app : list) {
            AppInfo shown = AppListStore.find(fragment.appAdapter.getAppList(), app.getUid(), app.getAppPackageName());
            if (shown != null) {
                app.setWaitInstall(shown.getWaitInstall());
            }
        }
        fragment.appAdapter.setAppList(list);
        spaceMode = false;
        for (AppInfo app : list) {
            spaceMode |= app.getUid() != list.get(0).getUid();
        }
        fragment.gridFrame.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        if (list.isEmpty() && !SpM.getBoolean(context, "sundry_config", "add_prompt_shown", false)
                && fragment.getActivity() != null) {
            SpM.putBoolean(context, "sundry_config", "add_prompt_shown", true);
            fragment.hintView.setVisibility(View.GONE);
            PromptUtil.show(context, context.getString(R.string.add_prompt), context.getString(R.string.dialog_later),
                    context.getString(R.string.add_app), new AddPromptCallback(fragment, fragment.getActivity()));
        }
    }

    /** rows 0 hides the recommended apps; any other number shows them. */
    static void setRecommVisible(MainFragment fragment, int rows) {
        fragment.appAdapter.setExtraItems(rows == 0 ? null : AppNewRecyclerAdapter.recommNum);
    }

    /** Recommendations switched on: the server is told (RecommendSwitchCallback keeps the switch) and they show. */
    static void showRecommend(MainFragment fragment) {
        OkNetUtil.getInstance().post(CommonData.RECOMMEND_SWITCH_URL, "{\"enabled\":true}", new RecommendSwitchCallback(fragment, true));
        setRecommVisible(fragment, 1);
    }

    static void refreshRecommend(MainFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        boolean full = RecommManager.isRecommEnabled(context) && fragment.appAdapter.getAppCount() > 0;
        fragment.appAdapter.setRecommNum(RecommManager.loadRecommList(context, full ? 0 : 1));
    }

    /**
     * Opens an added app (a launch broadcast or a home-screen shortcut: "appPkgName", "user"). A copy in
     * a space above 0 opens only for a VIP or during a free trial; else the purchase screen opens.
     */
    static void handleLaunchIntent(MainFragment fragment, Context context, Intent intent) {
        String pkg = intent.getStringExtra("appPkgName");
        int uid = intent.getIntExtra("user", 0);
        // a cold start's shortcut comes before the grid exists: the stored list has the copy
        AppInfo appInfo = AppListStore.find(fragment.appAdapter != null ? fragment.appAdapter.getAppList()
                : AppListStore.load(context), uid, pkg);
        if (appInfo == null) {
            Toast.makeText(context, R.string.app_not_added, Toast.LENGTH_SHORT).show();
            return;
        }
        if (uid > 0 && !PU.isVip(context) && !PU.isFreeTrialActive(context)) {
            context.startActivity(GameUtil.getVipIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        PreLaunchChecker.check(context, appInfo, () -> {
            LaunchRecorder.record(context, appInfo, true);
            ASM asm = new ASM(context);
            asm.setFromShortcut(true);
            asm.startApp(context, appInfo);
        });
    }

    static void removeApp(MainFragment fragment, String pkg, int user) {
        Context context = fragment.requireContext();
        List<AppInfo> list = fragment.appAdapter.getAppList();
        AppInfo appInfo = AppListStore.find(list, user, pkg);
        if (appInfo != null) {
            list.remove(appInfo);
            AppListStore.save(context, list);
        }
        ASM.uninstall(context, pkg, user);
        refreshList(fragment);
    }

    static void addNewApp(MainFragment fragment, Context context, AppInfo appInfo) {
        fragment.add(context, appInfo, 0);
    }

    static boolean hasMmInFirstSpace(MainFragment fragment) {
        return AppListStore.find(fragment.appAdapter.getAppList(), 0, WECHAT) != null;
    }

    static void setGridVisible(MainFragment fragment, boolean visible) {
        fragment.gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows a popup over the grid; a tap closes it. */
    static void showPopup(MainFragment fragment, PopupView popup) {
        fragment.popupContainer.removeAllViews();
        fragment.popupContainer.addView(popup);
        fragment.popupContainer.setVisibility(View.VISIBLE);
        popup.setOnClickListener(v -> fragment.popupContainer.setVisibility(View.GONE));
    }

    /** Reports how many apps still wear the "new" badge. */
    static void reportBadge(MainFragment fragment) {
        int count = 0;
        for (AppInfo app : fragment.appAdapter.getAppList()) {
            count += app.isNew() ? 1 : 0;
        }
        BiReport.builder().putKey("da_activity", fragment.getPageView()).putKey("da_badge_count", count).apply("da_badge");
    }

    static void showBanner(MainFragment fragment, AvdsFactory banner) {
        fragment.banner = banner;
        fragment.adLoading = false;
        if (banner != null && banner.getBannerView() != null && fragment.adContainer != null) {
            fragment.adContainer.removeAllViews();
            fragment.adContainer.addView(banner.getBannerView());
        }
    }

    /** The cloud-phone entry shows while the home setting's cloud switch is on (checked again at -1). */
    static void checkCloudShow(MainFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (fragment.checkCloud == -1) {
            fragment.checkCloud = CloudConfig.isEnabled(context) ? 1 : 0;
        }
        fragment.cloudView.setVisibility(fragment.checkCloud == 1 ? View.VISIBLE : View.GONE);
    }

    static void setupDrag(MainFragment fragment) {
        fragment.touchHelper = new DragHelper(new DragCallback(fragment));
        fragment.touchHelper.attachToRecyclerView(fragment.gridView);
    }

    /** The unblock entry joins the first space once WeChat is in the grid. */
    static void onUnblockShow(MainFragment fragment) {
        Context context = fragment.getContext();
        List<AppInfo> list = fragment.appAdapter.getAppList();
        if (context == null || AppListStore.find(list, 0, UNBLOCK_PKG) != null) {
            return;
        }
        for (AppInfo app : list) {
            if (WECHAT.equals(app.getAppPackageName())) {
                AppInfo unblock = new AppInfo(UNBLOCK_PKG, context.getString(R.string.unblock_name), 0);
                unblock.setAppInstallType(0);
                unblock.setNew(false);
                list.add(unblock);
                AppListStore.save(context, list);
                fragment.appAdapter.rebuildItems();
                return;
            }
        }
    }

    /** Offers the first usable ticket of the user's list (TicketListCallback) not offered yet (TicketOfferListener). */
    static void offerTicket(MainFragment fragment, List<TicketBean> tickets) {
        Context context = fragment.requireContext();
        fragment.tickets = tickets;
        for (int i = 0; tickets != null && i < tickets.size(); i++) {
            TicketBean ticket = tickets.get(i);
            if (ticket.isUsable() && !SpM.getBoolean(context, "ticket_offer", "shown_" + ticket.getId(), false)) {
                SpM.putBoolean(context, "ticket_offer", "shown_" + ticket.getId(), true);
                String text = context.getString(R.string.ticket_offer, ticket.getText());
                ConfirmDialog.create(context, text, false, context.getString(R.string.dialog_later),
                        context.getString(R.string.use_ticket), new TicketOfferListener(fragment, text, i)).show();
                return;
            }
        }
    }

    /** Pays with the offered ticket; TicketPayCallback takes the answer. */
    static void useTicket(MainFragment fragment, int index) {
        TicketBean ticket = fragment.tickets.get(index);
        PayManager.getInstance().payTicket(fragment.requireContext(), ticket, new TicketPayCallback(fragment, ticket));
    }

    void refreshOtherGridView(int uid) {
        for (int i = 0; i < appAdapter.getItemCount(); i++) {
            AdapterItem item = appAdapter.getItem(i);
            if (item instanceof AppItem && ((AppItem) item).getAppInfo().getUid() != uid) {
                appAdapter.notifyItemChanged(i);
            }
        }
    }

    /** Folds the grid back to the added apps: the recommendations go. */
    void shrinkFolder() {
        setRecommVisible(this, 0);
    }

    void setAddPrivVisible(int visibility) {
        addPrivView.setVisibility(visibility);
    }

    void addListToGrid(ArrayList<String> pkgs, int mode) {
        addApps(pkgs, mode, 0);
    }

    String getPageView() {
        return "首页面";
    }

    // ---- members of the grid's adapter and callbacks ----

    public String getUiName() {
        return getPageView();
    }

    /** Opens the add-app screen. */
    public void onStartAddFlow() {
        PageHelper.open(requireActivity());
    }

    /** Adds the packages to a space; mode 2 (recommended apps and local adds) is told back as from 1. */
    public void addApps(ArrayList<String> pkgs, int mode, int uid) {
        Context context = requireContext();
        for (String pkg : pkgs) {
            if (mode == 2) {
                RecommManager.pendingList.add(pkg);
            }
            add(context, new AppInfo(pkg, GameUtil.getAppName(context, pkg), uid), mode == 2 ? 1 : 0);
        }
    }

    /** The add flow (and an unblock, which runs as one) ends: back to the grid as it stands. */
    public void onEndAddFlow() {
        AnimStopper.stopAll(requireContext());
        popupContainer.setVisibility(View.GONE);
        refreshList(this);
    }

    /** Opens the user centre, whose header signs in; for an unblock the start time is kept (a new sign-in within 29 minutes may continue it). */
    public void showLogin(boolean forUnblock) {
        if (forUnblock) {
            SpM.putLong(requireContext(), "cloud_phone", "unblock_account_time", System.currentTimeMillis());
        }
        startActivity(new Intent(requireContext(), UserCenterActivity.class));
    }

    /** The cloud entry: the subscription sheet for a new cloud phone (no end time); the cloud tab counts as entered. */
    private void openCloudPay() {
        SpM.putBoolean(requireContext(), "cloud_phone", "first_enter_cloud_tab", false);
        new CloudPayDialog(requireActivity()).show(new JSONObject(), this);
    }

    /** The cloud sheet's pay result: the sheet tells the user itself. */
    @Override
    public void onSuccess2() {
    }

    @Override
    public void onFailed2(String errorMessage) {
    }

    /** Puts the app in the grid and the engine, then tells the receiver the add is done. */
    private void add(Context context, AppInfo appInfo, int from) {
        List<AppInfo> list = appAdapter.getAppList();
        if (AppListStore.find(list, appInfo.getUid(), appInfo.getAppPackageName()) == null) {
            list.add(appInfo);
            AppListStore.save(context, list);
        }
        ASM.install(context, appInfo.getAppPackageName(), appInfo.getUid());
        refreshList(this);
        if (RecommManager.isRecommEnabled(context)) {
            refreshRecommend(this);
        }
        AddAppRecorder.setPendingPkg(appInfo.getAppPackageName());
        context.sendBroadcast(new Intent(context.getPackageName() + ".b64.action.addList.done").putExtra("from", from)
                .putExtra("pkg", appInfo.getAppPackageName()).putExtra("user", appInfo.getUid()));
    }

    /**
     * The renewal dialogs, once a day, from the stored VIP end time: expired (VipExpiredListener) for a
     * former VIP, or expiring within three days (VipExpiringListener).
     */
    private void showRenewDialog() {
        Context context = requireContext();
        long end = SpM.getInt(context, "USERINFO", "vip_close_time", 0);
        long now = System.currentTimeMillis() / 1000;
        long today = now / 86400;
        if (end <= 0 || SpM.getLong(context, "renew_dialog", "shown_day", -1) == today) {
            return;
        }
        String renew = context.getString(R.string.renew_now);
        Dialog dialog;
        if (end <= now) {
            String prefix = getPageView() + "-会员过期续费弹窗";
            dialog = ConfirmDialog.create(context, context.getString(R.string.vip_expired), false,
                    context.getString(R.string.dialog_later), renew, new VipExpiredListener(this, prefix, renew));
        } else if (end - now <= 3 * 86400 && UserPrefs.getInstance().isVip(context)) {
            int days = (int) ((end - now + 86399) / 86400);
            String prefix = getPageView() + "-会员过期前" + days + "天续费弹窗";
            dialog = ConfirmDialog.create(context, context.getString(R.string.vip_expiring, days), false,
                    context.getString(R.string.dialog_later), renew, new VipExpiringListener(this, days, prefix, renew));
        } else {
            return;
        }
        SpM.putLong(context, "renew_dialog", "shown_day", today);
        dialog.show();
    }

    /** The grid as the receiver sees it: reload, redraw all, or one space's page. */
    static class AppGrid {
        private final MainFragment fragment;

        AppGrid(MainFragment fragment) {
            this.fragment = fragment;
        }

        void reload() {
            refreshList(fragment);
        }

        void refreshAll(boolean reload) {
            if (reload) {
                reload();
            } else {
                fragment.appAdapter.notifyDataSetChanged();
            }
        }

        /** The page of a space, null when the grid shows none of its apps. */
        GridPage findPage(int uid) {
            GridPage page = new GridPage(fragment.appAdapter, uid);
            return page.isEmpty() ? null : page;
        }
    }

    /** The grid's drag (DragCallback): cancel lets go of the grid, reset forgets the dragged cell. */
    static class DragHelper extends ItemTouchHelper {
        DragHelper(Callback callback) {
            super(callback);
        }

        void cancel() {
            attachToRecyclerView(null);
        }

        void reset() {
            DragState.dragPosition = -1;
        }
    }

    /**
     * Drag callback for the fragment's list: a long press drags an app cell over the other app cells,
     * the grid's order follows and is kept on the device; near an edge the grid scrolls at a capped speed.
     */
    static class DragCallback extends ItemTouchHelper.Callback {
        final MainFragment fragment;

        DragCallback(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dirs = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(viewHolder.getItemViewType() == 0 ? dirs : 0, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (target.getItemViewType() != 0) {
                return false;
            }
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            AppNewRecyclerAdapter adapter = MainFragment.getAppAdapter(fragment);
            adapter.getAppList().add(to, adapter.getAppList().remove(from));
            adapter.getItems().add(to, adapter.getItems().remove(from));
            adapter.notifyItemMoved(from, to);
            DragState.dragPosition = to;
            AppListStore.save(MainFragment.getHostContext(fragment), adapter.getAppList());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // no swipe directions are given, so nothing is swiped away
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            return (int) Math.signum(viewSizeOutOfBounds) * Math.min(Math.abs(viewSizeOutOfBounds), 20);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            DragState.dragPosition = -1;
        }
    }

    /**
     * Prompt callback that holds the context it was created with: the first-start prompt to add an app.
     */
    static class AddPromptCallback implements PromptUtil.Callback {
        final MainFragment fragment;

        final Context context;

        AddPromptCallback(MainFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void onConfirm() {
            // The context must be an Activity; any other Context fails this cast.
            PageHelper.open((Activity) context);
        }

        /** Declined: the grid's hint tells how to add an app later. */
        @Override
        public void onCancel() {
            if (MainFragment.getHintView(fragment) != null) {
                MainFragment.getHintView(fragment).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dialog listener of the ticket offer: it carries the ticket's text and its place (code) in the
     * user's list. The left button closes it; the right one uses the ticket.
     */
    static class TicketOfferListener implements ConfirmDialog.ClickListener {
        final MainFragment fragment;

        final String text;

        final int code;

        TicketOfferListener(MainFragment fragment, String text, int code) {
            this.fragment = fragment;
            this.text = text;
            this.code = code;
        }

        @Override
        public void onClickLeft(Dialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onClickRight(Dialog dialog) {
            dialog.dismiss();
            MainFragment.useTicket(fragment, code);
        }
    }

    /**
     * Payment callback for one ticket. The ticket status decides whether onResult opens the purchase
     * screen, spends the ticket, or shows the ticket list.
     */
    static class TicketPayCallback implements PayManager.PayCallback {
        final MainFragment fragment;

        final TicketBean ticketBean;

        TicketPayCallback(MainFragment fragment, TicketBean ticketBean) {
            this.fragment = fragment;
            this.ticketBean = ticketBean;
        }

        /** The pay with the ticket started. */
        @Override
        public void onStart() {
            LogUtil.d("MainFragment", "ticket pay: " + ticketBean.getId());
        }

        @Override
        public void onResult(String payCode) {
            // Any status other than 4 opens the purchase screen and passes the ticket along as the
            // "ticketBean" extra.
            if (ticketBean.getStatus() != 4) {
                Intent intent = new Intent(MainFragment.getHostContext(fragment), PayMoreCountsActivity.class);
                intent.putExtra("ticketBean", ticketBean);
                fragment.startActivity(intent);
            } else {
                // With status 4, only VIP users spend the ticket directly. Everyone else is sent to
                // the ticket list.
                if (UserPrefs.getInstance().isVip(MainFragment.getHostContext(fragment))) {
                    // The shared loading dialog is initialised with the host context before it is
                    // shown.
                    LoadingDialog loadingDialog = LoadingDialog.getInstance();
                    loadingDialog.init(MainFragment.getHostContext(fragment));
                    loadingDialog.show(R.string.dialog_loading);

                    FTI.getInstance().useTicket(MainFragment.getHostContext(fragment), ticketBean, new TicketManager.Callback() {
                        /** Spent: the VIP runs on to the server's new end. */
                        @Override
                        public void onSuccess() {
                            loadingDialog.dismiss();
                            ToastUtil.show(MainFragment.getHostContext(fragment), R.string.ticket_used);
                        }

                        @Override
                        public void onFailed() {
                            loadingDialog.dismiss();
                            ToastUtil.show(MainFragment.getHostContext(fragment), R.string.ticket_use_failed);
                        }
                    });
                } else {
                    fragment.startActivity(new Intent(MainFragment.getHostContext(fragment), MyTicketActivity.class));
                }
            }
        }

        /** The pay could not start: the reason is shown. */
        @Override
        public void onError(String msg) {
            ToastUtil.show(MainFragment.getHostContext(fragment), msg);
        }
    }

    /**
     * Network callback of the signed-in user's ticket list: the first usable ticket not offered yet is
     * offered in a dialog; a failure leaves the screen as it is.
     */
    static class TicketListCallback implements OkNetUtil.Callback {
        final MainFragment fragment;

        TicketListCallback(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFailed(String message) {
            LogUtil.error("MainFragment", "tickets: " + message);
        }

        @Override
        public void onSuccess(String result) {
            if (!fragment.isAdded()) {
                return;
            }
            try {
                List<TicketBean> tickets = MyTicketActivity.parseResponse(PU.decrypt(result, CommonData.AESKey, "utf-8")).getTickets();
                MainFragment.offerTicket(fragment, tickets);
            } catch (Exception e) {
                onFailed(String.valueOf(e));
            }
        }
    }

    /**
     * Network callback of the recommendation switch sent to the server, carrying the flag it sent: once
     * the server has it, the flag is kept and the recommendations are loaded again.
     */
    static class RecommendSwitchCallback implements OkNetUtil.Callback {
        final MainFragment fragment;

        final boolean enabled;

        RecommendSwitchCallback(MainFragment fragment, boolean enabled) {
            this.fragment = fragment;
            this.enabled = enabled;
        }

        @Override
        public void onFailed(String message) {
            LogUtil.error("MainFragment", "recommend switch: " + message);
        }

        @Override
        public void onSuccess(String message) {
            if (!fragment.isAdded()) {
                return;
            }
            SpM.putBoolean(MainFragment.getHostContext(fragment), "sundry_config", "recommend_enabled", enabled);
            MainFragment.refreshRecommend(fragment);
        }
    }

    /**
     * Button handler for the expired-membership dialog: the right button renews, the left one closes.
     */
    static class VipExpiredListener implements ConfirmDialog.ClickListener {
        final MainFragment fragment;

        final String prefix;

        final String suffix;

        VipExpiredListener(MainFragment fragment, String prefix, String suffix) {
            this.fragment = fragment;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        /** Later: the dialog closes and the click is reported under the dialog's label (prefix). */
        @Override
        public void onClickLeft(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            BiReport.builder().clickView(fragment.getPageView(), prefix + "-稍后");
        }

        @Override
        public void onClickRight(Dialog dialog) {
            // The dialog is dismissed only if it is still showing, so a null or already closed dialog
            // is skipped.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            BiReport.builder().clickView(fragment.getPageView(), fragment.getPageView() + "-会员过期续费弹窗-" + suffix);
            Log.d("MainFragment", "点击了续费");
            // The purchase screen opens without extras, and an event with primary key 121000 and
            // secondary key 12 follows.
            Intent intent = new Intent(MainFragment.getHostContext(fragment), PayMoreCountsActivity.class);
            fragment.startActivity(intent);

            BiEventBuilder.getInstance().builder().setPriKey(121000).setSecKey(12).build()
                    .report(MainFragment.getHostContext(fragment));
        }
    }

    /**
     * Button handler for the dialog shown before membership expires: the right button renews, the left
     * one closes. Its report label includes the day count.
     */
    static class VipExpiringListener implements ConfirmDialog.ClickListener {
        final MainFragment fragment;

        final int days;

        final String prefix;

        final String suffix;

        VipExpiringListener(MainFragment fragment, int days, String prefix, String suffix) {
            this.fragment = fragment;
            this.days = days;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        /** Later: the dialog closes and the click is reported under the dialog's label (prefix). */
        @Override
        public void onClickLeft(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            BiReport.builder().clickView(fragment.getPageView(), prefix + "-稍后");
        }

        @Override
        public void onClickRight(Dialog dialog) {
            // The dialog is dismissed only if it is still showing, so a null or already closed dialog
            // is skipped.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            Log.d("MainFragment", "点击了续费");
            Intent intent = new Intent(MainFragment.getHostContext(fragment), PayMoreCountsActivity.class);
            // Unlike the expired-membership handler, this one opens the purchase screen before
            // reporting the click, and its event uses secondary key 15.
            fragment.startActivity(intent);
            BiReport.builder().clickView(fragment.getPageView(), fragment.getPageView() + "-会员过期前" + days + "天续费弹窗" + suffix);

            BiEventBuilder.getInstance().builder().setPriKey(121000).setSecKey(15).build()
                    .report(MainFragment.getHostContext(fragment));
        }
    }
}
