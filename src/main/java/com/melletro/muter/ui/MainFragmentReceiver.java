/*
 * Routes the host app's list, download, UI-switch, ad, cloud and add-app broadcasts to its
 * MainFragment. Each action is matched after prefixing the host package name. Most branches work
 * through the fragment's static accessors or send numbered messages to its handler, so the UI work
 * runs later on the handler's thread. App-list update broadcasts split by their "type" extra into
 * refresh, remove, add and launch paths. In cloud mode an add or launch first goes through a
 * launch dialog, whose answer comes back through onLaunchAnswer.
 */
package com.melletro.muter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.app.cloud.stat.LaunchStats;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.manager.AppInstallTypeDialog;
import com.android.app.ui.AppNewRecyclerAdapter;
import com.android.app.ui.PopupView;
import com.melletro.muter.AppListManager;
import com.melletro.muter.DragState;
import com.melletro.muter.GameInfo;
import com.melletro.muter.GameUtil;
import com.melletro.muter.RecommendApp;
import com.melletro.muter.abi.AddAppRecorder;
import com.melletro.muter.abi.AnimStopper;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppInfoConverter;
import com.melletro.muter.abi.BiEventBuilder;
import com.melletro.muter.abi.IconAnimation;
import com.melletro.muter.abi.RecommManager;
import com.melletro.muter.abi.UserPrefs;
import com.melletro.muter.abi.sdk.GridPage;
import com.melletro.muter.common.SpM;
import com.melletro.muter.swipe.GlobalConfig;
import com.melletro.muter.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.JsonHelper;
import com.galtenor.kxqp.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

class MainFragmentReceiver extends BroadcastReceiver {
    /**
     * Every branch reads and changes state through this fragment; the receiver keeps no state of
     * its own.
     */
    final MainFragment fragment;

    MainFragmentReceiver(MainFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The host package name prefixes every action compared below, so only actions built with
        // the same prefix match.
        String packageName = MainFragment.getHostActivity(fragment).getPackageName();
        // List updates are ignored entirely while DualaidApkInfoUser.isMultiApp() is true; the
        // other actions are not gated this way.
        if (TextUtils.equals(action, packageName + AppListManager.actionUpdate) && !DualaidApkInfoUser.isMultiApp()) {
            int type = intent.getIntExtra("type", 0);
            Log.d("MainFragment", "onReceive: --------------type:" + type);
            if (type == AppListManager.typeRemove) {
                // Remove carries its package in "pkg", while add-game and launch use "appPkgName";
                // any other type keeps the fragment's previous package name.
                MainFragment.setPkgName(fragment, intent.getStringExtra("pkg"));
            } else if (type == AppListManager.typeAddGame || type == AppListManager.typeLaunch) {
                MainFragment.setPkgName(fragment, intent.getStringExtra("appPkgName"));
            }

            Log.d("MainFragment", "onReceive: pkgName = " + MainFragment.getPkgName(fragment));
            // Reached only by types other than remove, add-game and launch, and of those only
            // typeRefresh does any work.
            if (type != AppListManager.typeRemove && type != AppListManager.typeAddGame
                    && type != AppListManager.typeLaunch) {
                if (type == AppListManager.typeRefresh) {
                    int refreshType = intent.getIntExtra("refreshtype", 0);
                    // Types 1 and 2 are exclusive, but 13 is tested in a separate if, so its work
                    // is added to whatever 1 or 2 did.
                    if (refreshType == 1) {
                        if (MainFragment.getAppGrid(fragment) != null) {
                            MainFragment.getAppGrid(fragment).reload();
                        }
                    } else if (refreshType == 2) {
                        this.fragment.refreshOtherGridView(0);
                    }

                    if (refreshType == 13) {
                        // For 13, the shrink flag is set on the adapter and the static field and
                        // persisted before the redraw, so the shrinkFolder call and grid reload
                        // already see it.
                        if (MainFragment.getAppAdapter(fragment) != null) {
                            MainFragment.getAppAdapter(fragment).needShrinkFolder = true;
                        }

                        AppNewRecyclerAdapter.needShrinkRefresh = true;
                        SpM.putBoolean(context, "sundry_config", "show_shrink_folder_icon", true);
                        if (MainFragment.getAppAdapter(fragment) != null) {
                            MainFragment.getAppAdapter(fragment).notifyDataSetChanged();
                        }

                        this.fragment.shrinkFolder();
                        if (MainFragment.getAppGrid(fragment) != null) {
                            MainFragment.getAppGrid(fragment).reload();
                        }
                    }

                    // The list is fetched before the install step but only read after it, deciding
                    // whether the list refresh runs at all.
                    ArrayList list = InitialData.getInstance(MainFragment.getHostActivity(fragment)).getAppList();
                    String apkPath = intent.getStringExtra("apkPath");
                    String pkg = intent.getStringExtra("pkg");
                    // A non-empty "apkPath" starts an install: the fragment is marked installing,
                    // then handler message 8 gets the paths. Example: apkPath "a.apk" with pkg
                    // null gives a one-element array; with pkg present it gives ["a.apk", pkg].
                    if (apkPath != null && apkPath.length() > 0) {
                        MainFragment.setInstalling(fragment, true);
                        String[] paths = pkg != null ? new String[]{apkPath, pkg} : new String[]{apkPath};
                        Message message = MainFragment.getHandler(fragment).obtainMessage(8);
                        message.obj = paths;
                        MainFragment.getHandler(fragment).sendMessage(message);
                        if (MainFragment.getAppAdapter(fragment) != null) {
                            // The icon animation and last-use installing item are switched on only
                            // when an adapter exists; the install message is sent either way.
                            IconAnimation iconAnimation = MainFragment.getAppAdapter(fragment).getIconAnimation();
                            if (iconAnimation != null) {
                                iconAnimation.setPlaying(true);
                            }

                            MainFragment.getAppAdapter(fragment).setInstallingLastUseItem(true);
                        }
                    }

                    if (list != null) {
                        boolean refreshRecomm = intent.getBooleanExtra("refreshRecomm", false);
                        Log.e("MainFragment", "refreshRecomm" + refreshRecomm);
                        if (refreshRecomm) {
                            Log.d("MainFragment", "onReceive: num = 1, size = " + list.size());
                            // Mode 0 is passed only when recommendations are enabled and the app
                            // list is non-empty; otherwise 1, for example an empty list always
                            // gives 1.
                            List<RecommendApp> recommList = RecommManager.loadRecommList(context,
                                    RecommManager.isRecommEnabled(context) && list != null && list.size() > 0 ? 0 : 1);
                            if (MainFragment.getAppAdapter(fragment) != null && recommList != null && recommList.size() >= 0) {
                                MainFragment.getAppAdapter(fragment).setRecommNum(recommList);
                            }
                        }

                        // Runs for every refresh broadcast with a non-null list, whether or not
                        // recommendations were reloaded.
                        MainFragment.refreshList(fragment);
                    }
                }
            } else if (type != AppListManager.typeLaunch && type != AppListManager.typeAddGame
                    || !GlobalConfig.isCloudMode(context)) {
                MainFragment.setRecommVisible(fragment, 0);
                List<RecommendApp> recommNum = AppNewRecyclerAdapter.recommNum;
                if (recommNum != null && !recommNum.isEmpty()) {
                    // The shared static list is emptied in place, so any holder of the same list
                    // sees it empty too.
                    recommNum.clear();
                    AppNewRecyclerAdapter.recommNum = recommNum;
                }

                if (type == AppListManager.typeLaunch) {
                    MainFragment.handleLaunchIntent(fragment, context, intent);
                } else if (type == AppListManager.typeRemove) {
                    int user = intent.getIntExtra("user", 0);
                    String pkg = intent.getStringExtra("pkg");
                    MainFragment.removeApp(fragment, pkg, user);
                } else if (type == AppListManager.typeAddGame) {
                    int user = intent.getIntExtra("user", 0);
                    String pkg = intent.getStringExtra("pkg");
                    GameInfo game = (GameInfo) intent.getSerializableExtra("game");
                    AppInfo appInfo = AppInfoConverter.fromGame(context, game);
                    Log.d("MainFragment", "onReceive: uid = " + user + ", pkg = " + pkg + ", game = " + game
                            + ", appInfo = " + appInfo);
                    // When the game cannot be converted nothing is added, though the
                    // recommendations were already hidden and cleared above.
                    if (appInfo == null) {
                        return;
                    }
                    MainFragment.addNewApp(fragment, context, appInfo);
                }
            } else {
                // Launching or adding the package with this fixed name also stores a flag in the
                // "app_info" preferences before the dialog appears.
                if (TextUtils.equals(MainFragment.getPkgName(fragment), "com.tencent.mm")) {
                    SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_0", true);
                }

                boolean existsInFirstSpace = MainFragment.hasMmInFirstSpace(fragment);
                // The launch uid is reset to -1 before every dialog.
                MainFragment.setLaunchUid(fragment, -1);
                int launchedCount = LaunchStats.getInstance().getLaunchCount(0);
                LogUtil.debug("MainFragment", "onReceive: isExistMMInFirstSpace = " + existsInFirstSpace
                        + ", launchedWxSuccessedCount = " + launchedCount);
                // The callback captures this broadcast's type and intent, so the answer can finish
                // the same launch or add later.
                AppInstallTypeDialog.LaunchCallback callback =
                        code -> onLaunchAnswer(type, context, intent, code);
                int uid = -1;
                // uid becomes 0 only when the package is not in the first space, fewer than two
                // games are installed and no launch has been counted yet. Example: count 1, launch
                // count 0, not in the first space gives 0; a launch count of 1 keeps -1.
                if (!existsInFirstSpace && GameUtil.getInstalledCount(context) < 2 && launchedCount == 0) {
                    uid = 0;
                }

                Log.d("MainFragment", "onReceive: uid = " + uid);
                AppInstallTypeDialog.launchApp(context, uid, MainFragment.getPkgName(fragment), callback);
            }
        } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.error")) {
            String gameId = intent.getStringExtra("gameid");
            // Download errors become handler message 23 with the game id; arg2 is 1 for an icon
            // download and 0 otherwise.
            Message message = MainFragment.getHandler(fragment).obtainMessage(23);
            message.obj = gameId;
            message.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            message.sendToTarget();
        } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.progress")) {
            String gameId = intent.getStringExtra("gameid");
            int progress = intent.getIntExtra("progress", 0);
            // Progress uses message 24 with the same fields plus the progress value in arg1,
            // default 0.
            Message message = MainFragment.getHandler(fragment).obtainMessage(24);
            message.obj = gameId;
            message.arg1 = progress;
            message.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            message.sendToTarget();
        } else if (action.equals(packageName + ".action.switch.button")) {
            int behavior = intent.getIntExtra("behavior", 0);
            Log.d("MainFragment", "behavior = " + behavior);
            int uid = intent.getIntExtra("uid", 0);

            // uid -2 refreshes every grid page and the adapter; 0 skips the grid but refreshes the
            // adapter; any other uid refreshes just its own page if found.
            if (behavior == 1) {
                if (MainFragment.getAppGrid(fragment) != null && uid != 0) {
                    if (uid == -2) {
                        MainFragment.getAppGrid(fragment).refreshAll(false);
                    } else {
                        GridPage page = MainFragment.getAppGrid(fragment).findPage(uid);
                        if (page != null) {
                            page.refresh();
                        }
                    }
                }

                if (MainFragment.getAppAdapter(fragment) != null && (uid == 0 || uid == -2)) {
                    MainFragment.getAppAdapter(fragment).notifyDataSetChanged();
                }

                if (MainFragment.getAddButton(fragment) != null) {
                    // the add button, hint and grid frame are all hidden
                    MainFragment.getAddButton(fragment).setVisibility(View.GONE);
                }

                if (MainFragment.getHintView(fragment) != null) {
                    MainFragment.getHintView(fragment).setVisibility(View.GONE);
                }

                // The fragment is marked grid-visible only when the frame exists and has just been
                // hidden.
                if (fragment.gridFrame != null) {
                    fragment.gridFrame.setVisibility(View.GONE);
                    MainFragment.setGridVisible(fragment, true);
                }

                // A new popup is built and shown on every behavior 1 broadcast.
                MainFragment.showPopup(fragment, new PopupView(context));
            } else if (behavior == 2) {
                // The extra is passed straight through; its default 0 equals View.VISIBLE.
                int visibility = intent.getIntExtra("view_gone_visible", 0);
                this.fragment.setAddPrivVisible(visibility);
            } else if (behavior == 3) {
                int privCount = UserPrefs.getInstance().getPrivCount(context);
                if (MainFragment.getAppAdapter(fragment) != null) {
                    // needAddPriv follows whether any private entries exist. When it turns true
                    // while the view is GONE, the view is shown again.
                    MainFragment.getAppAdapter(fragment).needAddPriv = privCount > 0;
                    // The view is never hidden here: a false needAddPriv leaves the current
                    // visibility, and only the adapter data is refreshed.
                    if (MainFragment.getAppAdapter(fragment).needAddPriv && MainFragment.getAddPrivView(fragment) != null
                            && MainFragment.getAddPrivView(fragment).getVisibility() == View.GONE) {
                        fragment.setAddPrivVisible(View.VISIBLE);
                    }

                    MainFragment.getAppAdapter(fragment).notifyData();
                }
            } else if (behavior == 4) {
                Log.d("MainFragment", "BEHAVIOR_ADD_RECOM");
                // Behavior 4 shows the recommendation area before refreshing its contents; other
                // behavior values do nothing.
                MainFragment.showRecommend(fragment);
                MainFragment.refreshRecommend(fragment);
            }
        } else if (action.equals(packageName + ".action.BADGE_REPORT")) {
            MainFragment.reportBadge(fragment);
        } else if ((packageName + ".action.refresh_all_ad").equals(action)) {
            // An existing banner view ends the broadcast before any factory is created.
            if (MainFragment.getBanner(fragment) != null && MainFragment.getBanner(fragment).getBannerView() != null) {
                Log.d("MainFragment", "onReceive: already has banner");
                return;
            }

            // The three factories are read before the loading flag is set; the flag is set
            // whichever path follows.
            AvdsFactory factory = InitFactory.initAdFactory(context, 1);
            AvdsFactory factory1 = InitFactory.initAdFactory(context, 17);
            AvdsFactory factory2 = InitFactory.initAdFactory(context, 31);
            Log.d("MainFragment", "onReceive: ACTION_REFRESH_ALL_AD " + factory + "\n " + factory1 + "\n " + factory2);
            MainFragment.setAdLoading(fragment, true);
            // Only when all three factories exist is the banner loaded now; otherwise handler
            // message 69 is queued 300 ms later, any earlier pending 69 being removed so one retry
            // is waiting at most.
            if (factory != null && factory1 != null && factory2 != null) {
                TaskRunner.execute(this::loadBanner);
            } else {
                MainFragment.getHandler(fragment).removeMessages(69);
                Message message = MainFragment.getHandler(fragment).obtainMessage(69);
                MainFragment.getHandler(fragment).sendMessageDelayed(message, 300L);
            }
        } else if ((packageName + ".action.check.cloud.show").equals(action)) {
            // Unlike the launch answer, which sets 1, this broadcast sets -1 before the same
            // visibility check.
            MainFragment.setCheckCloud(fragment, -1);
            MainFragment.checkCloudShow(fragment);
        } else if ((packageName + ".action.refresh.app").equals(action)) {
            // A non-empty pending recommendation list suppresses the refresh, and any drag in
            // progress is then left untouched.
            if (RecommManager.pendingList != null && !RecommManager.pendingList.isEmpty()) {
                return;
            }
            // An active drag is cancelled and the drag helper reset and set up again before the
            // list changes under it; the -1 position marks no drag.
            if (DragState.dragPosition != -1 && MainFragment.getTouchHelper(fragment) != null) {
                DragState.dragPosition = -1;
                MainFragment.getTouchHelper(fragment).cancel();
                MainFragment.getTouchHelper(fragment).reset();
                MainFragment.setupDrag(fragment);
            }
            MainFragment.refreshList(fragment);
        } else if (action.equals(packageName + ".b64.action.addList.done")) {
            int from = intent.getIntExtra("from", -1);
            String pkg = intent.getStringExtra("pkg");
            int user = intent.getIntExtra("user", 0);
            Log.d("MainFragment", "boadcast .b64.action.addList.done from=" + from + ", " + pkg + ", " + user);
            String pendingPkg = AddAppRecorder.getPendingPkg();
            // The pending package is cleared before recording, so a repeated broadcast for the
            // same package is not recorded twice.
            if (TextUtils.equals(pendingPkg, pkg)) {
                AddAppRecorder.setPendingPkg("");
                AddAppRecorder.getInstance(context).record(user, pendingPkg);
            }

            // The event is sent for every add-done broadcast, matched or not; the uid goes in as a
            // string and the path comes from the recorder for that user and package.
            BiEventBuilder.getInstance().builder().setContent("\u6dfb\u52a0\u5e94\u7528\u6210\u529f").setPriKey(4000)
                    .setExtra(AddAppRecorder.getLabel(context, pkg, user))
                    .setParams(JsonHelper.getInstance().newBuilder().put("pkg", pkg).put("uid", "" + user)
                    .put("path", AddAppRecorder.getInstance(context).getPath(user, pkg)).build()).send(context);
            // from 1 stops the adapter's recommendation animation; from 0 queues handler message
            // 22 with user and package, replacing any pending 22. Any other value, including the
            // default -1, sends only the event.
            if (intent.getIntExtra("from", -1) == 1) {
                if (MainFragment.getAppAdapter(fragment) != null) {
                    MainFragment.getAppAdapter(fragment).stopRecAnim();
                }
            } else if (intent.getIntExtra("from", -1) == 0) {
                MainFragment.getHandler(fragment).removeMessages(22);
                Message message = MainFragment.getHandler(fragment).obtainMessage();
                message.what = 22;
                message.arg1 = user;
                message.obj = pkg;
                // arg2 is 102 in space mode; otherwise it stays at the message's default 0.
                if (MainFragment.isSpaceMode()) {
                    message.arg2 = 102;
                }

                MainFragment.getHandler(fragment).sendMessage(message);
            }
        } else if (action.equals(packageName + ".b64.action.stop.animation")) {
            // All animations are stopped, then ids 1 and 2 individually, and message 54 is queued
            // 300 ms later with any earlier pending 54 dropped.
            AnimStopper.stopAll(context);
            AnimStopper.stop(context, 1);
            AnimStopper.stop(context, 2);
            MainFragment.getHandler(fragment).removeMessages(54);
            MainFragment.getHandler(fragment).sendEmptyMessageDelayed(54, 300L);
        } else if ((packageName + ".action.add.local.app").equals(action)) {
            boolean existsInFirstSpace = MainFragment.hasMmInFirstSpace(fragment);
            Log.d("MainFragment", "onReceive: ACTION_ADD_LOCAL_APP: " + existsInFirstSpace);
            if (!existsInFirstSpace) {
                // The preference is written only when it is not already 0, saving a write on
                // repeated broadcasts.
                if (SpM.getInt(context, "app_info", "first_launch_app_type", -1) != 0) {
                    SpM.putInt(context, "app_info", "first_launch_app_type", 0);
                }

                ArrayList<String> list = new ArrayList<>();
                list.add("com.tencent.mm");
                // The fixed package is added to the grid, with mode 2, only when it is not already
                // in the first space.
                this.fragment.addListToGrid(list, 2);
            }
        } else if ((packageName + ".action.show.unblock_icon").equals(action)
                || (packageName + ".action.launch_app.success").equals(action)) {
            // Both actions share the same handling.
            MainFragment.onUnblockShow(fragment);
        }
    }

    /** Loads the banner ad off the main thread and hands it to the fragment. */
    private void loadBanner() {
        // A fresh factory for id 1 is built here rather than reusing the one from onReceive, and
        // showing the banner is posted back to the UI thread.
        AvdsFactory banner = InitFactory.initAdFactory(MainFragment.getHostContext(fragment), 1);
        TaskRunner.runOnUiThread(() -> MainFragment.showBanner(fragment, banner));
    }

    /**
     * The answer of cloud mode's launch request: code 0 opens or adds the app on this device, code 1
     * leaves it to the cloud phone, whose entry the main screen shows.
     */
    private void onLaunchAnswer(int type, Context context, Intent intent, int code) {
        // Only code 1 takes the cloud path; every other code, not just 0, opens or adds locally.
        // Example: code 2 with typeLaunch still calls handleLaunchIntent.
        if (code == 1) {
            MainFragment.setCheckCloud(fragment, 1);
            MainFragment.checkCloudShow(fragment);
        } else if (type == AppListManager.typeLaunch) {
            MainFragment.handleLaunchIntent(fragment, context, intent);
        } else {
            GameInfo game = (GameInfo) intent.getSerializableExtra("game");
            // A missing "game" extra is checked here before conversion, so a null game adds
            // nothing.
            AppInfo appInfo = game == null ? null : AppInfoConverter.fromGame(context, game);
            if (appInfo != null) {
                MainFragment.addNewApp(fragment, context, appInfo);
            }
        }
    }
}
