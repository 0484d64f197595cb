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
import com.melletro.muter.AppListManager2;
import com.melletro.muter.DragState;
import com.melletro.muter.GameUtil;
import com.melletro.muter.R;
import com.melletro.muter.abi.AddAppRecorder;
import com.melletro.muter.abi.AnimStopper;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.abi.ConfirmDialog;
import com.melletro.muter.abi.IconAnimation;
import com.melletro.muter.abi.LaunchRecorder;
import com.melletro.muter.abi.PageHelper;
import com.melletro.muter.abi.PayManager;
import com.melletro.muter.abi.PreLaunchChecker;
import com.melletro.muter.abi.RecommManager;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.abi.TicketBean;
import com.melletro.muter.abi.UserCenterActivity;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.sdk.GridPage;
import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.common.SpM;
import com.melletro.muter.common.cloud.CloudConfig;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.swipe.GlobalConfig;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the grid of the apps that the user has added to the spaces (uid), then the
 * recommended apps. Its receiver, dialogs and callbacks are the MainFragment$N classes beside it,
 * which it creates itself (it declares no anonymous class, whose names would be the same).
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
    private final MainFragment$14 receiver = new MainFragment$14(this);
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
        for (String action : new String[]{AppListManager2.actionUpdate, "com.galtenor.kxqp.downloadcomponent.error",
                "com.galtenor.kxqp.downloadcomponent.progress", ".action.switch.button", ".action.BADGE_REPORT",
                ".action.refresh_all_ad", ".action.check.cloud.show", ".action.refresh.app", ".b64.action.addList.done",
                ".b64.action.stop.animation", ".action.add.local.app", ".action.show.unblock_icon",
                ".action.launch_app.success"}) {
            filter.addAction(prefix + action);
        }
        context.registerReceiver(receiver, filter);
        AppListManager2.getInstance().init(context);
        GlobalConfig.refresh(context);
        refreshList(this);
        if (RecommManager.isRecommEnabled(context)) {
            refreshRecommend(this);
        }
        checkCloudShow(this);
        if (UserPrefs.getInstance().isLoggedIn(context)) {
            String params = RequestParamsBuilder.getInstance()
                    .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
            OkNetUtil.getInstance().post(CommonData.MY_TICKET_URL, AES.encrypt(params), new MainFragment$11(this));
        }
        AppListManager2.getInstance().refreshData();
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

    // ---- the handler's messages (posted by MainFragment$14) ----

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

    // ---- members of MainFragment$14 ----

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

    static MainFragment getMainFragment(MainFragment fragment) {
        return fragment;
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
                    context.getString(R.string.add_app), new MainFragment$4(fragment, fragment.getActivity()));
        }
    }

    /** rows 0 hides the recommended apps; any other number shows them. */
    static void setRecommVisible(MainFragment fragment, int rows) {
        fragment.appAdapter.setExtraItems(rows == 0 ? null : AppNewRecyclerAdapter.recommNum);
    }

    /** Recommendations switched on: the server is told (MainFragment$17 keeps the switch) and they show. */
    static void showRecommend(MainFragment fragment) {
        OkNetUtil.getInstance().post(CommonData.RECOMMEND_SWITCH_URL, "{\"enabled\":true}", new MainFragment$17(fragment, true));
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
        fragment.touchHelper = new DragHelper(new MainFragment$2(fragment));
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

    /** Offers the first usable ticket of the user's list (MainFragment$11) not offered yet (MainFragment$7). */
    static void offerTicket(MainFragment fragment, List<TicketBean> tickets) {
        Context context = fragment.requireContext();
        fragment.tickets = tickets;
        for (int i = 0; tickets != null && i < tickets.size(); i++) {
            TicketBean ticket = tickets.get(i);
            if (ticket.isUsable() && !SpM.getBoolean(context, "ticket_offer", "shown_" + ticket.getId(), false)) {
                SpM.putBoolean(context, "ticket_offer", "shown_" + ticket.getId(), true);
                String text = context.getString(R.string.ticket_offer, ticket.getText());
                ConfirmDialog.create(context, text, false, context.getString(R.string.dialog_later),
                        context.getString(R.string.use_ticket), new MainFragment$7(fragment, text, i)).show();
                return;
            }
        }
    }

    /** Pays with the offered ticket; MainFragment$10 takes the answer. */
    static void useTicket(MainFragment fragment, int index) {
        TicketBean ticket = fragment.tickets.get(index);
        PayManager.getInstance().payTicket(fragment.requireContext(), ticket, new MainFragment$10(fragment, ticket));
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
     * The renewal dialogs, once a day, from the stored VIP end time: expired (MainFragment$18) for a
     * former VIP, or expiring within three days (MainFragment$19).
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
                    context.getString(R.string.dialog_later), renew, new MainFragment$18(this, prefix, renew));
        } else if (end - now <= 3 * 86400 && UserPrefs.getInstance().isVip(context)) {
            int days = (int) ((end - now + 86399) / 86400);
            String prefix = getPageView() + "-会员过期前" + days + "天续费弹窗";
            dialog = ConfirmDialog.create(context, context.getString(R.string.vip_expiring, days), false,
                    context.getString(R.string.dialog_later), renew, new MainFragment$19(this, days, prefix, renew));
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

    /** The grid's drag (MainFragment$2): cancel lets go of the grid, reset forgets the dragged cell. */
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
}
