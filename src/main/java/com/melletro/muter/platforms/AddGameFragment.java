/*
 * Shows the list of games that can be added and carries a tapped game through to an add broadcast.
 * GameListLoader searches run in the background, and their callbacks post updateAppList to a
 * main-looper Handler, which rebuilds three groups: up to four hot games not yet added, the sorted
 * common games not yet added, and the recently added packages kept as a comma-separated
 * preference. A click passes a one-second debounce and is parked in pendingAction while the
 * version state is still unknown; then prepareAddGame may run an upgrade first, onGameClick may
 * show a tip dialog, and launchAddGame reports the add and starts a background task that
 * broadcasts it and records the package as recent. onCreate reads intent extras, onCreateView
 * registers the receiver and search listener and starts the background refreshes, onResume queues
 * a refresh or loads the cached list, and onDestroy releases the listeners, queued messages and
 * receiver.
 */
package com.melletro.muter.platforms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ai.model.PangolinDiscountBean;
import com.melletro.muter.AppItem;
import com.melletro.muter.AppItemComparator;
import com.melletro.muter.AppListManager;
import com.melletro.muter.GameUtil;
import com.melletro.muter.MemberState;
import com.melletro.muter.R;
import com.melletro.muter.ServerConfigLoader;
import com.melletro.muter.abi.AddGameState;
import com.melletro.muter.abi.AddSourceTracker;
import com.melletro.muter.abi.AppListCacheLoader;
import com.melletro.muter.abi.AppListHelper;
import com.melletro.muter.abi.AppListRefresher;
import com.melletro.muter.abi.ConfirmDialog;
import com.melletro.muter.abi.DisplayUtil;
import com.melletro.muter.abi.GameExtraConverter;
import com.melletro.muter.abi.GameListLoader;
import com.melletro.muter.abi.LoadingDialog;
import com.melletro.muter.abi.PackageStatus;
import com.melletro.muter.abi.PaySourceRecorder;
import com.melletro.muter.abi.TipDialogHelper;
import com.melletro.muter.abi.ToastHelper;
import com.melletro.muter.abi.UpgradeInfo;
import com.melletro.muter.abi.UpgradeManager;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.sdk.AccountRecord;
import com.melletro.muter.abi.sdk.AccountUtil;
import com.melletro.muter.abi.sdk.KeyInfo;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;
import com.melletro.muter.abi.sdk.SdkEnvironment;
import com.melletro.muter.common.SpM;
import com.melletro.muter.constants.PackageLists;
import com.melletro.muter.module.addgame.adapter.AddGameAdapter;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.statistic.StatisticUtil;
import com.melletro.muter.swipe.GlobalConfig;
import com.melletro.muter.ui.MainActivity;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.VMFU;
import com.melletro.muter.wra.PMW;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.network.GameAddReporter;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.ui.view.IndexView;
import com.galtenor.kxqp.util.PackageFilter;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

/**
 * 添加游戏。
 */
public class AddGameFragment extends Fragment implements AppListRefresher.Callback, PageNameProvider {
    private static final String TAG = "AddGameFragment";
    // Not 0: a Runnable posted on handler is a message with what 0, and removeMessages(MSG_ON_RESUME)
    // must drop only queued resume refreshes.
    private final static int MSG_ON_RESUME = 2;
    /**
     * When handled, dismisses every loading dialog, updates the empty view and finishes the host
     * activity if arg1 is 0.
     */
    private final static int MSG_INIT = 1;
    /**
     * Polls isAppRunning every 10 s and sends MSG_INIT 500 ms after the check first comes back
     * false.
     */
    private final static int MSG_ADDED = 3;
    private final static int MSG_REPLACE_TOAST = 5;
    /**
     * Re-enters loadAppList after the one-second wait while an app-list cache task is still
     * pending.
     */
    private final static int MSG_UPDATE_APP_LIST = 9;
    /**
     * Set on each onResume when no app-list cache exists yet but the list can be read; when true
     * it clears noRefresh so that resume always refreshes.
     */
    private boolean needGenerateCache;
    /**
     * Caps the hot group: updateAppList takes at most the first four hot games before dropping
     * those already added.
     */
    private final int maxRecentCount = 4;
    /**
     * Static, so it is shared by every instance; onCreateView clears it each time a view is
     * created.
     */
    public static final LinkedList<String> pendingPackages = new LinkedList<>();
    /**
     * Static list that updateAppList rebuilds with hot games not yet added; saveRecentApp reads it
     * to skip packages already in that group.
     */
    public static final List<AppItem> addedGames = new ArrayList<>();
    /**
     * Once waitedMs goes above this, loadAppList stops polling for the cache and refreshes
     * instead: 31 one-second polls bring waitedMs to 31000, so the 32nd call falls back.
     */
    final long retryTimeoutMs = 30000;
    /**
     * One-shot skip flag: MSG_ON_RESUME sets it after a refresh, and the next onResume skips its
     * refresh and resets it to false.
     */
    public boolean noRefresh = false;
    /**
     * Grows by 1000 on each poll in loadAppList and is compared with retryTimeoutMs.
     */
    long waitedMs = 0;
    private View emptyView;
    private RecyclerView recyclerView;
    private AppItemComparator comparator;
    private Context context;
    private View rootView;
    /**
     * Read from the DEFAULTRECOMM extra only when the addOtherRecomm extra is true; otherwise it
     * stays null.
     */
    private ArrayList<String> defaultRecommend;
    private boolean addOtherRecomm = false;
    /**
     * Static and replaced from PackageFilter in onCreateView, so every instance sees the last
     * value loaded.
     */
    public static String[] excludedPackages = AppListHelper.EXCLUDED_PACKAGES;
    public final static String[] defaultPackages = PackageLists.DEFAULT_PACKAGES;
    /**
     * Taken from the comma-separated first_pkgs extra: "a,b" becomes ["a","b"]; hasFirstPkgs
     * records whether the extra was present.
     */
    private String[] firstPkgs;
    private boolean hasFirstPkgs;
    /**
     * Common games not yet added, in comparator order; updateAppList refills it on every run and
     * hands it to the adapter.
     */
    private final List<AppItem> availableGames = new ArrayList<>();
    /**
     * startGameProcess sends the extra add report only for packages found as keys here; onDestroy
     * clears it.
     */
    private Map<String, AppItem> gameMap = new HashMap<>();
    /**
     * Created once with the fragment and reused across view creations; updateAppList swaps its
     * data in place.
     */
    private final AddGameAdapter adapter = new AddGameAdapter();
    private IndexView indexView;
    private TextView letterView;
    private ProgressDialog progressDialog;
    /**
     * initReceiver acts only while this is true and clears it, so at most one init-finish
     * broadcast is handled per wait.
     */
    private boolean waitingInit = false;
    /**
     * While true, updateAppList clears both lists but leaves the adapter untouched, so the empty
     * view shows.
     */
    private boolean skipUpdate = false;
    /**
     * dismissLoading cancels this and progressDialog and sets both to null.
     */
    private Dialog loadingDialog = null;
    private int retryCount = 0;
    /**
     * Paid or subscribed status captured in onCreateView; startGameProcess compares it with the
     * current status to see whether it changed after the page opened.
     */
    private boolean isMember;
    /**
     * Time of the last click isClickTooFast accepted; rejected clicks leave it unchanged.
     */
    private long lastClickTime;
    /**
     * Version-check state, set on the main thread: -1 means not checked yet, 1 means
     * checkVersion or refreshVersionState returned true, and 0 means false. Clicks made while it
     * is -1 are deferred through pendingAction.
     */
    private final AtomicInteger verState = new AtomicInteger(-1);
    /**
     * Shared AppListManager set up in onCreateView; refreshAds and startGameProcess use it to
     * refresh and report data.
     */
    AppListManager adHelper;
    private UpgradeManager appManager;
    /**
     * Recomputed on every onResume; when false, onResume loads the cached list instead of queuing
     * a refresh.
     */
    private boolean canReadAppList;
    /**
     * Holds at most one parked add; a later click made while the state is still -1 replaces it, so
     * only the last parked add runs.
     */
    private Runnable pendingAction = null;
    /**
     * Bound to the main looper, so every case below runs on the main thread and may touch views
     * and show dialogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_RESUME:
                    // Rebuilds the lists and then sets noRefresh, so the next onResume skips its
                    // own refresh once.
                    updateAppList();
                    noRefresh = true;
                    break;
                case MSG_INIT:
                    dismissLoading();
                    if (emptyView != null) {
                        emptyView.setVisibility((availableGames.size() + addedGames.size()) == 0 ? View.VISIBLE : View.GONE);
                    }
                    // sendEmptyMessageDelayed leaves arg1 at 0, so MSG_INIT sent by the receiver
                    // or by MSG_ADDED also finishes the host activity here.
                    if (msg.arg1 == 0) {
                        ((Activity) context).finish();
                    }
                    break;
                case MSG_ADDED:
                    // The check reads a stored process id and does not use the package passed in
                    // msg.obj; a null obj goes straight to MSG_INIT.
                    if (msg.obj != null && isAppRunning((String) msg.obj)) {
                        Message delayMsg = handler.obtainMessage(MSG_ADDED);
                        delayMsg.obj = msg.obj;
                        handler.sendMessageDelayed(delayMsg, 10000);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_INIT, 500);
                    }
                    break;
                case MSG_REPLACE_TOAST:
                    String toastText = (String) msg.obj;
                    if (toastText != null) {
                        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8:
                    String title = ResourceUtil.getString(context, R.string.add_game_dialog);
                    String confirm = ResourceUtil.getString(context, R.string.add_dialog_sure);
                    // VIP status is read again when the dialog is built, from UserPrefs rather
                    // than from the isMember field.
                    boolean isMember = UserPrefs.getInstance().isVip(context);
                    String cancel;
                    if (!isMember) {
                        cancel = ResourceUtil.getString(context, R.string.dialog_cancel);
                    } else {
                        // Members get no cancel text, and the same flag is passed to
                        // ConfirmDialog.create.
                        cancel = null;
                    }
                    Dialog dialog = ConfirmDialog.create(context,
                            title,
                            isMember, cancel, confirm, new ConfirmDialog.ClickListener() {
                                @Override
                                public void onClickLeft(Dialog dlg) {
                                    if (dlg != null && dlg.isShowing()) {
                                        dlg.dismiss();
                                    }
                                }

                                @Override
                                public void onClickRight(Dialog dlg) {
                                    //开通会员
                                    PaySourceRecorder.record(context, 5);
                                    if (dlg != null && dlg.isShowing()) {
                                        dlg.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(context.getPackageName(), PayMoreCountsActivity.class.getName()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Opens the pay screen through the fragment's startActivity
                                    // after the dialog has been dismissed.
                                    startActivity(intent);
                                }
                            });
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Showing a dialog on a finishing activity can fail with a window token error,
                    // so the dialog is shown only while the host is alive.
                    if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                    break;
                case MSG_UPDATE_APP_LIST:
                    // loadAppList may queue this message again, so it repeats once a second until
                    // the cache appears or the wait runs out.
                    loadAppList();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered in onCreateView and unregistered in onDestroy, so broadcasts reach it only while
     * the fragment lives.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (waitingInit && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                waitingInit = false;
                intent.getStringExtra("pkg");
                // Drops any MSG_ADDED poll and queued MSG_INIT and sends one fresh MSG_INIT, so
                // init is handled once 500 ms later.
                handler.removeMessages(MSG_ADDED);
                handler.removeMessages(MSG_INIT);
                handler.sendEmptyMessageDelayed(MSG_INIT, 500);
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the fragment's life and cast to Activity, and in loadAppList to
        // FragmentActivity, so the host must be a FragmentActivity.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiReport.launchFromOther = false;
        Activity activity = (Activity) context;
        Intent intent = activity.getIntent();
        String pkgs = intent.getStringExtra("first_pkgs");
        if (pkgs != null) {
            firstPkgs = pkgs.split(",");
            hasFirstPkgs = true;
        } else {
            hasFirstPkgs = false;
        }
        comparator = new AppItemComparator();
        appManager = UpgradeManager.getInstance(context, 3);
        // Seeds the version state from cached upgrade info; without it verState stays -1 until
        // refreshAfterInit posts a value.
        if (appManager.getUpgradeInfo() != null) {
            verState.set(appManager.checkVersion(appManager.getUpgradeInfo().getVersion()) ? 1 : 0);
        }
        addOtherRecomm = intent.getBooleanExtra("addOtherRecomm", false);
        if (addOtherRecomm) {
            defaultRecommend = intent.getStringArrayListExtra("DEFAULTRECOMM");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are created first because initScrollListener and the handler cases use the fields
        // that initViews sets.
        rootView = inflater.inflate(R.layout.gb5, container, false);
        initViews();
        initScrollListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtenor.kxqp.action.init.finish");
        // Paired with unregisterReceiver in onDestroy; onDestroy calls it without a guard, so this
        // registration must have happened first.
        context.registerReceiver(initReceiver, filter);
        isMember = PU.isPaid(context) || PU.isSubscribed(context);
        excludedPackages = PackageFilter.getInstance().getExcludedPackages(context);
        pendingPackages.clear();
        adHelper = AppListManager.getInstance();
        adHelper.init(context);
        // Posting keeps updateAppList on the main thread whichever thread the loader calls back
        // on; onDestroy sets the listener to null.
        GameListLoader.setSearchListener(new GameListLoader.SearchListener() {
            @Override
            public void onHotSearchDone() {
                Log.d(TAG, "updateAppList hotSearchDone: ");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "run: hotSearchDone");
                        updateAppList();
                    }
                });
            }

            @Override
            public void onCommonSearchDone() {
                Log.d(TAG, "updateAppList commonSearchDone: ");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "run: commonSearchDone");
                        updateAppList();
                    }
                });
            }
        });
        // Both tasks go to TaskRunner; refreshAfterInit passes its result back to the main thread
        // through handler.
        TaskRunner.execute(this::refreshAfterInit);
        TaskRunner.execute(this::refreshAds);
        return rootView;
    }
    private void refreshAfterInit() {
        int state = appManager.refreshVersionState(context, false) ? 1 : 0;
        // The state is set and the deferred click run together on the main thread, where
        // onGameItemClick reads the state and parks the click, so a parked click runs exactly
        // once, with a settled state, and its dialogs and UI work run on the main thread.
        handler.post(() -> {
            verState.set(state);
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        });
        // These searches end in the listener set in onCreateView, which posts updateAppList for
        // each finished search.
        GameListLoader.searchHotGames(context, true);
        GameListLoader.searchCommonGames(context);
        VMFU.getInstance(context).refresh();
    }
    private void refreshAds() {
        adHelper.refreshData();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set true here and false in onStop, so it tracks whether this page is started.
        GameUtil.setAddPageVisible(true);
        // With the check turned off, the list is always treated as readable.
        if (GlobalConfig.isAppListCheckEnabled(context)) {
            canReadAppList = AppListHelper.canReadAppList(context, false, null);
        } else {
            canReadAppList = true;
        }
        needGenerateCache = !AppListHelper.hasAppListCache(context) && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }
        Log.d(TAG, "canReadAppList = " + canReadAppList + ", noRefresh = " + noRefresh + ", needGenerateCache = " + needGenerateCache);
        // The cached list is loaded only while nothing is shown yet, so returning to a filled page
        // does not reload it.
        if (!canReadAppList) {
            if (availableGames == null || availableGames.isEmpty()) {
                loadAppList();
            }
        }
        if (!noRefresh && canReadAppList) {
            Log.d(TAG, "MSG_ON_RESUME");
            // Removing first leaves at most one resume refresh queued however often onResume runs.
            handler.removeMessages(MSG_ON_RESUME);
            handler.sendEmptyMessage(MSG_ON_RESUME);
        } else {
            // Covers both the one-shot skip and the unreadable case, so the next resume refreshes
            // again.
            noRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GameUtil.setAddPageVisible(false);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // The loader's listener is static, so it is cleared here to stop callbacks into a
        // destroyed fragment.
        GameListLoader.setSearchListener(null);
        hasFirstPkgs = false;
        availableGames.clear();
        if (gameMap != null) {
            gameMap.clear();
        }
        appManager.setListener(null);
        // Drops queued refreshes, polls and posted runnables, including a parked-click runner that
        // has not run yet.
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(initReceiver);
    }

    /**
     * 重新加载热门、可添加和最近添加的游戏列表
     */
    private void updateAppList() {
        Log.d(TAG, "updateAppList: ");
        // Both lists are cleared first, so with skipUpdate true the page ends up empty rather than
        // stale.
        addedGames.clear();
        availableGames.clear();

        // Copies, so trimming and sorting below do not change the loader's own lists.
        List<AppItem> hotList = new ArrayList<>(GameListLoader.getHotGames());
        List<AppItem> commonList = new ArrayList<>(GameListLoader.getCommonGames());
        GameUtil.prepareList(context, commonList);

        Collections.sort(commonList, comparator);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (!skipUpdate) {
            boolean privacySettingStatus = SpM.getBoolean(context, "app_info", "privacy_setting_status", true);

            GameUtil.prepareList(context, hotList);
            // subList shares the first four items: 6 hot games give positions 0 to 3, and 3 hot
            // games are used whole.
            List<AppItem> recentGameList = hotList.size() > maxRecentCount ? hotList.subList(0, maxRecentCount) : hotList;

            // Games already added are dropped after the cut, so the hot group can hold fewer than
            // four.
            for (AppItem game : recentGameList) {
                if (game!= null && !GameListLoader.isGameAdded(context, game.packageName)) {
                    addedGames.add(game);
                }
            }

            GameUtil.prepareList(context, commonList);
            LogUtil.debug(TAG, "handleMessage: searchedGameList=" + commonList.size());
            List<AppItem> addedPackageList = new ArrayList<>();
            String newPackagesStr = SpM.getString(context, "app_info", "recent_added_packages", "");
            List<String> packagesList = new ArrayList<>();
            // "".split(",") gives [""], so the empty check stops an empty package name from
            // entering the list.
            if (!newPackagesStr.isEmpty()) {
                packagesList = new ArrayList<>(Arrays.asList(newPackagesStr.split(",")));
            }
            Log.d(TAG, "updateAppList: packagesList = " + packagesList + " recentPackagesStr = " + newPackagesStr);
            for (AppItem game : commonList) {
                if (game != null && !GameListLoader.isGameAdded(context, game.packageName)) {
                    availableGames.add(game);
                }
            }
            // Keeps the stored order, newest first, and only packages still available: stored
            // "b,a" with available [a,b,c] gives [b,a].
            for (String pkg : packagesList) {
                for (AppItem game : availableGames) {
                    if (TextUtils.equals(pkg, game.packageName)) {
                        addedPackageList.add(game);
                        break;
                    }
                }
            }
            adapter.setData(availableGames, addedGames, addedPackageList);
            adapter.notifyDataSetChanged();
            dismissLoading();
            // Posted, so visible positions are read after this message returns rather than while
            // the adapter change is in progress.
            scheduleIndexSync();
        }
        // Runs whether or not skipUpdate is set, so the empty view always matches the two lists.
        if (emptyView != null) {
            emptyView.setVisibility((availableGames.size() + addedGames.size()) == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Accepts a click only 1000 ms or more after the last accepted one: accepted at 0, a click at
     * 600 is rejected and one at 1100 is accepted.
     */
    private boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = 1000;
        if ((currentTime - lastClickTime) < timeDiff) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.add_game_no_apk_layout);
        recyclerView = rootView.findViewById(R.id.add_game_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onGameItemClick);
        // Stays hidden until updateAppList shows it, so no empty list flashes before the first
        // load.
        recyclerView.setVisibility(View.GONE);

        PangolinDiscountBean discount = DiscountManager.getDiscount(context);
        // The member entrance appears only when a discount exists and its vipEntrance is exactly
        // 1.
        boolean showVipIcon = discount != null && discount.getVipEntrance() == 1;
        if (showVipIcon) {
            RelativeLayout layoutVipEntrance = rootView.findViewById(R.id.layout_vip_entrance);
            layoutVipEntrance.setOnClickListener(this::onVipClick);
            layoutVipEntrance.setVisibility(View.VISIBLE);
            BiReport.builder().exposureView(getPageName(), getPageName() + "-顶部会员入口");
        }

        indexView = rootView.findViewById(R.id.index_view);
        indexView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DisplayUtil.dp2px(context, 10));
        shape.setColor(Color.parseColor("#33000000"));
        indexView.setBackground(shape);
        indexView.setmListener(new IndexView.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(char s, int position) {
                Log.d(TAG, "onLetterChanged: s:" + s + " position:"+position);
                if (letterView != null) {
                    letterView.setVisibility(View.VISIBLE);
                    letterView.setText(String.valueOf(s));
                }
                // Position 0 scrolls straight to the top; any other letter lets the adapter find
                // its first row.
                if (position == 0) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    adapter.scrollToLetter(String.valueOf(s));
                }
            }

            @Override
            public void onLetterCleared() {
                if (letterView != null) {
                    letterView.setVisibility(View.GONE);
                }
            }
        });
        indexView.setVisibility(View.VISIBLE);
        letterView = rootView.findViewById(R.id.tv_letter);
        letterView.setVisibility(View.GONE);
    }

    /**
     * Matches the adapter's Kotlin listener type, so it returns null for Unit; a debounced click
     * returns with nothing done.
     */
    private Unit onGameItemClick(Integer position, AppItem game) {
        if (isClickTooFast()) {
            return null;
        }
        Runnable addGame = () -> {
            prepareAddGame(game);
        };
        int checkVer = verState.get();
        Log.d(TAG, "onCreateViewHolder: checkVer=" + checkVer);
        // The version state is still unknown, so show the loading dialog and park the add.
        // refreshAfterInit runs pendingAction once the state is known, and prepareAddGame
        // dismisses this dialog.
        if (checkVer == -1) {
            LoadingDialog dialog = LoadingDialog.getInstance();
            dialog.init(context);
            dialog.show(0);
            pendingAction = addGame;
        } else {
            addGame.run();
        }
        return null;
    }

    private void prepareAddGame(AppItem game) {
        // Closes the loading dialog a parked click opened before the add continues.
        LoadingDialog.getInstance().dismiss();
        UpgradeInfo upgradeInfo = appManager.getUpgradeInfo();
        LogUtil.debug(TAG, "queueIdle: upl = " + upgradeInfo);
        // An upgrade runs first only when every check passes: info exists, matches this game, is
        // enabled, has a non-empty version that checkVersion accepts, and its package is either
        // not installed or of type "3".
        if (upgradeInfo != null && appManager.matches(upgradeInfo, game)
                && appManager.isEnabled(context)
                && !TextUtils.isEmpty(upgradeInfo.getVersion())
                && appManager.checkVersion(upgradeInfo.getVersion())
                && (!appManager.isInstalled(context, upgradeInfo.getPackageName()) || TextUtils.equals(upgradeInfo.getType(), "3"))) {
            // The add continues in onComplete, so the game is added only after the upgrade reports
            // completion.
            appManager.setListener(new UpgradeManager.Listener() {
                @Override
                public void onComplete() {
                    onGameClick(game);
                }

                @Override
                public void onLoading() {
                    ToastHelper.show(context, R.string.dialog_loading);
                }
            });
            appManager.startUpgrade(context, true);
            // Clearing the info makes the next click fail the first check and add directly.
            appManager.setUpgradeInfo(null);
        } else {
            onGameClick(game);
        }
    }

    private void onVipClick(View view) {
        startActivity(GameUtil.getVipIntent(context));
        BiReport.builder().clickView(getPageName(), getPageName() + "-顶部会员入口");
    }

    private void onGameClick(AppItem game) {
        String gamePackage = game.packageName;
        Log.d(TAG, "onClick: item click = " + gamePackage + ", " + game);
        // Only a game with a package can have a tip; confirming the tip dialog continues to
        // addGameConfirmed.
        if (!TextUtils.isEmpty(game.packageName)) {
            final String pkg = game.packageName;
            StartAppConfigBean.DataBean.TipBean tipBean = TipDialogHelper.getTipBean(context, pkg);
            Log.d(TAG, "onClick: tipBean = " + tipBean);
            if (tipBean != null) {
                Dialog dialog = TipDialogHelper.createDialog(tipBean, context,
                        () -> addGameConfirmed(game, gamePackage),
                        null, getResources().getString(R.string.still_add), pkg)
                        .build(context);
                if (dialog != null) {
                    dialog.show();
                }
                Log.d(TAG, "show my dialog");
            } else {
                launchAddGame(game, gamePackage);
            }
        } else {
            launchAddGame(game, gamePackage);
        }
    }

    private void addGameConfirmed(AppItem game, String gamePackage) {
        launchAddGame(game, gamePackage);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Re-syncs the side index each time scrolling stops, and skips this while the list
                // has no rows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapter.getItemCount() == 0) return;
                    scheduleIndexSync();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    private void scheduleIndexSync() {
        handler.post(this::syncIndexView);
    }

    /**
     * Maps the first and last visible rows to their letters and highlights that range; if no row
     * is visible or a letter is empty, the exception is swallowed and the index is left as it was.
     */
    private void syncIndexView() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            String firstChar = adapter.getLetter(firstVisibleItemPosition);
            String lastChar = adapter.getLetter(lastVisibleItemPosition);
            Log.d(TAG, "updateAppList: firstVisibleItemPosition=" + firstVisibleItemPosition + ", " + lastVisibleItemPosition);
            indexView.highlightRange(firstChar.charAt(0), lastChar.charAt(0));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void refreshAppList() {
        handler.removeMessages(MSG_ON_RESUME);
        handler.sendEmptyMessageDelayed(MSG_ON_RESUME, 0);
        dismissLoading();
    }

    public void showLoading() {
        LoadingDialog.getInstance().init(context);
        LoadingDialog.getInstance().show(R.string.loading3);
    }

    /**
     * Closes every loading dialog kind this class uses and nulls the fields, so a second call does
     * nothing more for them.
     */
    private void dismissLoading() {
        LoadingDialog.getInstance().dismiss();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Reads the pid stored under currentGameProcess in the gameInfo preferences (default 0) and
     * returns true if any running process has that pid.
     */
    public boolean isAppRunning(String pkg) {
        SharedPreferences info = context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
        int currentPid = info.getInt("currentGameProcess", 0);
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (currentPid == process.pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three paths: past the time limit it refreshes, a cache directory present is decrypted and
     * loaded, and a missing one either refreshes or polls each second.
     */
    private void loadAppList() {
        if (waitedMs > retryTimeoutMs) {
            // The stale task id is cleared so the app-list code no longer waits for a cache job.
            if (!TextUtils.isEmpty(AppListHelper.getCacheTaskId(context))) {
                AppListHelper.clearCacheTaskId(context);
            }
            refreshAppList();
        } else {
            String appListPath = AppListCacheLoader.getCacheDir(context);
            String appListName = AppListHelper.getPrefixedName(context, "_applist");
            File file = new File(appListPath + appListName);
            // Loading needs the first account record for the current uid and its key info 3;
            // without either, nothing is loaded here.
            if (file.exists() && file.isDirectory()) {
                String uId = AccountUtil.getUid(context);
                ArrayList<AccountRecord> list = AccountRecord.listForUid(uId);
                if (list != null && !list.isEmpty()) {
                    AccountRecord record = list.get(0);
                    KeyInfo keyInfo = record.getKeyInfo(3);
                    if (keyInfo != null) {
                        String data = keyInfo.getData();
                        String iv = keyInfo.getIv();
                        AppListCacheLoader.load(uId, appListPath + appListName, data, iv, (FragmentActivity) context, 0, false,
                                keyInfo.getExtra(context), keyInfo.getMode());
                    }
                }
            } else {
                Log.e(TAG, file.getAbsolutePath() + " is not exists");
                // With no cache task id no cache is coming, so the page refreshes at once instead
                // of waiting.
                if (TextUtils.isEmpty(AppListHelper.getCacheTaskId(context))) {
                    refreshAppList();
                } else {
                    showLoading();
                    // The loading dialog stays up while polling; MSG_UPDATE_APP_LIST calls back in
                    // here after one second.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_APP_LIST, 1000);
                    waitedMs += 1000;
                }
            }
        }
    }

    private void reportAndAddGame(final AppItem game) {
        if (game == null) return;
        // Adds that came from search are reported and tracked with source 6, all others with 3.
        if (AddSourceTracker.isFromSearch()) {
            StatisticUtil.reportAddGame(game.packageName, context, 6);
            AddSourceTracker.setSource(6);
            AddSourceTracker.setPackage(game.packageName);
        } else {
            StatisticUtil.reportAddGame(game.packageName, context, 3);
            AddSourceTracker.setSource(3);
            AddSourceTracker.setPackage(game.packageName);
        }
        // The add state is reset before being set to adding, so flags from an earlier add do not
        // carry over.
        AddGameState.reset();
        AddGameState.setAdding(true);
        AddSourceTracker.setPackage(game.packageName);
        startGameProcess(game);
    }

    private void startGameProcess(final AppItem game) {
        // The whole add runs on TaskRunner, and any exception is only printed, so a failing step
        // skips the steps after it.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String gamePath = GameUtil.getInstance().getSavePath(game.packageName);
                    if (gameMap.containsKey(game.packageName)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("gtype", String.valueOf(5));
                        map.put("cid", String.valueOf(0));
                        map.put("savepath", gamePath);
                        adHelper.reportAddGame(game.name, game.packageName, map, adHelper.getReportExtra());
                    }

                    // The action is this app's package name followed by ADD_GAME_ACTION_SUFFIX.
                    Intent intent = new Intent(context.getPackageName() + AppListManager.ADD_GAME_ACTION_SUFFIX);
                    if (SdkEnvironment.isSupported(context)) {
                        intent.putExtra("type", AppListManager.TYPE_SDK);
                    } else {
                        intent.putExtra("type", AppListManager.TYPE_NORMAL);
                    }
                    intent.putExtra("pay", PU.isSubscribed(context) || PU.isPaid(context));
                    intent.putExtra("game", GameExtraConverter.toExtra(game));
                    intent.putExtra("pkg", game.packageName);
                    // String concatenation turns a null app package name into the text "null"
                    // rather than a null extra.
                    intent.putExtra("appPkgName", "" + game.getAppPkgName());

                    boolean pay = PU.isPaid(context) || PU.isSubscribed(context);
                    // Paid status is read again here; if it became true after onCreateView, the
                    // member status is marked as not synced.
                    if (pay && !isMember) {
                        MemberState.memberStatusSynced = false;
                    }

                    // This one hard-coded package also gets its add time recorded here and a
                    // connectivity broadcast below if it is not active.
                    if (TextUtils.equals(game.packageName, "com.tencent.mm")) {
                        DualaidApkInfoUser.setAddMmTime(context);
                    }
                    context.sendBroadcast(intent);

                    // Saved before MSG_INIT is sent, and MSG_INIT's arg1 of 0 makes the main
                    // thread finish the host activity.
                    saveRecentApp(context, game.packageName);
                    handler.removeMessages(MSG_INIT);
                    Message message = handler.obtainMessage(MSG_INIT);
                    message.arg1 = 0;
                    handler.sendMessageDelayed(message, 0);
                    if (game.packageName.equals("com.tencent.mm")) {
                        if (!PackageStatus.isActive(context, "com.tencent.mm")) {
                            ArrayList<String> pkgs = new ArrayList<>();
                            Intent connectivityIntent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                            pkgs.add("com.tencent.mm");
                            PMW.getInstance().broadcastToPackages(connectivityIntent, pkgs);
                        }
                    }
                    List<String> packageNames = new ArrayList<>();
                    packageNames.add(game.packageName);
                    // The pending list is set only for the refreshVersionState call and then
                    // cleared, so the order of these three calls matters.
                    UpgradeManager.getInstance(context).setPendingPackages(packageNames);
                    ServerConfigLoader.onGameAdded(context, game.packageName);
                    GameAddReporter.INSTANCE.report(context.getApplicationContext(), game.packageName);
                    UpgradeManager.getInstance(context).refreshVersionState(context, false);
                    UpgradeManager.getInstance(context).setPendingPackages(null);
                    // When the host is a FindActivity, the main screen is also opened.
                    if (context instanceof FindActivity) {
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 保存最近添加的包名，最多保留 4 个
    public static void saveRecentApp(Context context, String pkg) {
        // An empty package name leaves the stored list unchanged.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // A package already in the hot group is not recorded as recent.
        for (AppItem game : addedGames) {
            if (game.packageName.equals(pkg)) {
                return;
            }
        }
        String key = "recent_added_packages";
        String newPackagesStr = SpM.getString(context, "app_info", key, "");
        List<String> packagesList = new ArrayList<>();
        if (!newPackagesStr.isEmpty()) {
            packagesList = new ArrayList<>(Arrays.asList(newPackagesStr.split(",")));
        }
        // Removing before inserting keeps the list free of duplicates: "a,b,c,d" saving c gives
        // "c,a,b,d".
        packagesList.remove(pkg);
        packagesList.add(0, pkg);
        // Trims the oldest entries: "a,b,c,d" saving e gives "e,a,b,c,d", cut to "e,a,b,c".
        while (packagesList.size() > 4) {
            packagesList.remove(packagesList.size() - 1);
        }
        String updatedPackagesStr = TextUtils.join(",", packagesList);
        Log.d(TAG, "saveRecentApp: updatedPackagesStr = " + updatedPackagesStr);
        SpM.putString(context, "app_info", key, updatedPackagesStr);
    }

    private void launchAddGame(AppItem game, String gamePackage) {
        // The shared manager is set up again with the current context before the add is reported
        // and started.
        AppListManager.getInstance().init(context);
        reportAndAddGame(game);
    }

    @Override
    public String getPageName() {
        return "添加列表界面";
    }
}
