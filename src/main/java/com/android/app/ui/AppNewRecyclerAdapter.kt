/*
 * Feeds the main screen's app grid: added app copies come first, recommended apps follow, and
 * empty cells pad the last row to four. A tap on an app runs a chain of checks (double tap,
 * install state, guard, unblock entry, paywall, install-type choice) before launchAppWithView
 * picks the mirror, independent or normal start path. A long press opens an options popup, whose
 * add-to-home result comes back through AddToHomeCallback. Any change to dualaidApps or extraItems
 * must be followed by rebuildItems, which turns both lists into adapter items and refreshes the
 * view.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.android.app.alone.AloneManager
import com.android.app.bean.AppItem
import com.android.app.bean.RecommendItem
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.manager.AppInstallTypeDialog
import com.android.app.mirror.MirrorHelper
import com.android.app.mirror.ui.MirrorProducerActivity
import com.android.app.recycler.base.BaseItemAdapter
import com.android.app.recycler.base.BaseItemViewHolder
import com.android.app.recycler.base.item.AdapterItem
import com.android.packages.PackageHelper
import com.android.config.TrialKeyConfig
import com.melletro.muter.LaunchWindowAnimation
import com.melletro.muter.R
import com.melletro.muter.RecommendApp
import com.melletro.muter.abi.AddToHomeDialog
import com.melletro.muter.abi.AppAvailabilityChecker
import com.melletro.muter.abi.AppInfo
import com.melletro.muter.abi.AppListStore
import com.melletro.muter.abi.AppOptionsPopup
import com.melletro.muter.abi.EngineSupport
import com.melletro.muter.abi.IconAnimation
import com.melletro.muter.abi.LaunchGuard
import com.melletro.muter.abi.LaunchRecorder
import com.melletro.muter.abi.PayFlowManager
import com.melletro.muter.abi.PreLaunchChecker
import com.melletro.muter.abi.RecommManager
import com.melletro.muter.abi.ToastUtil
import com.melletro.muter.abi.UserPrefs
import com.melletro.muter.abi.VipStatus
import com.melletro.muter.abi.sdk10a.LaunchDialogAnimator
import com.melletro.muter.abi.sdk10a.PopupActionListener
import com.melletro.muter.abi.sdk10a.VipRightDialog
import com.melletro.muter.app.platforms.ASM
import com.melletro.muter.common.SpM
import com.melletro.muter.common.cloud.CloudConfig
import com.melletro.muter.free.FSU
import com.melletro.muter.ppp.ali.PU
import com.melletro.muter.statistic.StatisticUtil
import com.melletro.muter.swipe.GlobalConfig
import com.melletro.muter.ui.MainActivity
import com.melletro.muter.util.LogUtil
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog
import com.galtenor.kxqp.pay.DiscountManager
import com.galtenor.kxqp.util.JsonHelper
import com.galtenor.kxqp.util.TaskRunner
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class AppNewRecyclerAdapter(val context: Context) : BaseItemAdapter() {
    private var asm = ASM(context)
    /**
     * Read only on click: while it is null or empty, LaunchGuard may stop the launch.
     */
    private var shownApps: List<AppInfo>? = null
    fun setShownApps(shownAppsList: List<AppInfo>?) {
        this.shownApps = shownAppsList
    }
    /**
     * The added app copies, in display order. getAppList hands out this same list, so any outside
     * edit must be followed by rebuildItems.
     */
    private var dualaidApps = ArrayList<AppInfo>()
    private var extraItems = ArrayList<RecommendApp>()
    private var placeholders = listOf(AdapterItem(2))

    /**
     * View types follow rebuildItems: 0 is an app copy, 1 a recommendation and 3 a padding cell,
     * and any other type goes to the base adapter. All three inflate the same grid cell layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder {
        val viewHolder: BaseItemViewHolder = when (viewType) {
            0 -> {
                AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_grid, parent, false))
            }
            1 -> {
                RecommendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_grid, parent, false))
            }
            3 -> {
                PlaceholderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_grid, parent, false))
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
        // Listeners are attached once per holder and read adapterPosition only when they fire, so
        // they stay correct after the holder is rebound.
        if (viewHolder.isClickEnabled()) {
            viewHolder.itemView.setOnClickListener { onItemClick(viewHolder, it) }
        } else {
            viewHolder.itemView.setOnClickListener(null)
        }
        if (viewHolder.isLongClickEnabled()) {
            viewHolder.itemView.setOnLongClickListener { onItemLongClick(viewHolder, it) }
        } else {
            viewHolder.itemView.setOnLongClickListener(null)
        }
        return viewHolder
    }

    fun getAppList(): ArrayList<AppInfo> {
        return dualaidApps
    }

    /**
     * Copies into the owned list, so a null argument empties the app part of the grid.
     */
    fun setAppList(appList: List<AppInfo>?) {
        dualaidApps.clear()
        appList?.also { dualaidApps.addAll(it) }
        rebuildItems()
    }

    /**
     * Holds the previous and the latest tap time, shared by every app cell.
     */
    private val clickTimes = LongArray(2)

    private fun onItemClick(viewHolder: BaseItemViewHolder, view: View) {
        // getItem may return null, for example for a stale position, and then the tap does
        // nothing.
        getItem(viewHolder.adapterPosition)?.also { launch ->
            val context = viewHolder.itemView.context
            Log.d(TAG, "onCreateViewHolder: ${launch.type}")
            if (launch.type == 0) {
                val appInfo = (launch as AppItem).getAppInfo()
                // the last two click times guard against double taps
                clickTimes[0] = clickTimes[1]
                clickTimes[1] = System.currentTimeMillis()
                // Taps at 1000 ms and 1500 ms differ by 500, so the second is dropped. The dropped
                // tap still becomes the latest time, so a tap 700 ms after it is dropped too; the
                // very first tap compares against 0 and passes.
                if (clickTimes[1] - clickTimes[0] < 800) {
                    Log.d(TAG, "onClick: use app fast click in 800ms")
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName).putKey("da_uid", appInfo.uid)
                        .putKey("da_launch_status", "error_无效点击").putKey("da_launch_position", "主界面ICON").apply("da_launch_app")
                    return
                }
                // The waiting and installing checks return before the new flag is cleared, so the
                // cell keeps its mark.
                if (appInfo.waitInstall == 1) {//是否要等待安装
                    ToastUtil.show(context, R.string.waiting_app)
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName).putKey("da_uid", appInfo.uid)
                        .putKey("da_launch_status", "error_waitting_install").putKey("da_launch_position", "主界面ICON")
                        .apply("da_launch_app")
                    return
                }
                if (appInfo.waitInstall == 2) {//是否正在安装
                    ToastUtil.show(context, R.string.toast_adv_animation)
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName).putKey("da_uid", appInfo.uid)
                        .putKey("da_launch_status", "error_installing_status").putKey("da_launch_position", "主界面ICON")
                        .apply("da_launch_app")
                    return
                }
                // The guard is consulted here only when shownApps is null or empty.
                if (shownApps.isNullOrEmpty() && LaunchGuard.intercept(context, false)) {
                    return
                }
                // The new flag is cleared before the special-entry and paywall branches, so it is
                // gone even if no launch follows; the cell is redrawn at once.
                ASM.clearNewFlag(context, appInfo)
                notifyItemChanged(viewHolder.adapterPosition)
                // The unblock entry never launches; it opens the dialog handled by
                // AccountUnblockCallback.
                if (TextUtils.equals("com.mm.tencent.unblock", appInfo.appPackageName)) {//解封微信
                    showAccountUnblockDialog(context)
                    return
                }
                val instType = AloneManager.getInstallTypeName(appInfo.appInstallType)
                BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName).putKey("da_uid", appInfo.uid)
                    .putKey("da_launch_status", "点击启动").putKey("da_app_type", instType).putKey("da_launch_position", "主界面ICON")
                    .apply("da_launch_app")
                // Copies with a uid above 0 need VIP or an active free trial, while uid 0 skips
                // the paywall. Every pay path carries the launch as a Runnable so that it runs
                // only after the user passes.
                if ((appInfo.uid > 0) && !PU.isVip(this.context) && !PU.isFreeTrialActive(this.context)) {
                    val hasShowGift = UserPrefs.getInstance().hasShownGift(this.context)
                    LogUtil.d(TAG, "onSingleClick: vip=${VipStatus.isVip(this.context, true)}")
                    // Once the gift has been shown and the pay flow is on, PayFlowManager decides.
                    // Both of its callbacks are posted to the UI thread before they launch or show
                    // pay dialogs.
                    if (hasShowGift && VipStatus.isPayFlowEnabled(this.context, false)) {
                        PayFlowManager.getInstance().start(this.context, 1, object : PayFlowManager.Callback() {
                            override fun onPass() {
                                TaskRunner.runOnUiThread { launchAppWithView(appInfo, view) }
                            }

                            override fun onNeedPay() {
                                TaskRunner.runOnUiThread { checkPayOrderDirectDialog(Runnable { launchAppWithView(appInfo, view) }) }
                            }
                        })
                        return
                    }
                    checkPayOrderDirectDialog(Runnable { launchAppWithView(appInfo, view) })
                    return
                }

                // Only copies with install type -1 may get the type chooser; all others launch
                // directly.
                var chooseInstall = true
                if (appInfo.appInstallType == -1) {
                    if (TextUtils.equals(appInfo.appPackageName, "com.tencent.mm")) {
                        // For the package com.tencent.mm, the chooser shows only for uid 0 with
                        // the cloud option enabled, and only once per uid: the first visit stores
                        // the flag and later visits force false. A uid of 2 never gets it. Other
                        // packages with type -1 see the chooser on each tap until a type is saved.
                        chooseInstall = if (appInfo.uid == 0) {
                            CloudConfig.isEnabled(this.context)
                        } else {
                            false
                        }
                        val isFirst = SpM.getBoolean(this.context, "app_info", "wechat_dialog_for_cloud_" + appInfo.uid, false)
                        LogUtil.d(TAG, "createListForInstall: hasShowDialog = $isFirst")
                        if (!isFirst) {
                            SpM.putBoolean(this.context, "app_info", "wechat_dialog_for_cloud_" + appInfo.uid, true)
                        } else {
                            chooseInstall = false
                        }
                    }
                    LogUtil.d(TAG, "createListForInstall: needChoose = $chooseInstall")
                    if (chooseInstall) {
                        AppInstallTypeDialog.showDialog(
                            this.context, appInfo.uid, appInfo.appPackageName,
                            object : AppInstallTypeDialog.OnResultListener {
                                override fun onResult(installType: Int) {
                                    // Result 2 starts the add flow instead of launching, and -1
                                    // launches with the type unchanged. Any other type is saved on
                                    // a worker and broadcast, and is also set on appInfo right
                                    // away so launchAppWithView sees it even if the save has not
                                    // finished.
                                    when (installType) {
                                        2 -> {
                                            (this@AppNewRecyclerAdapter.context as MainActivity).getMainFragment().onStartAddFlow()
                                            return
                                        }
                                        -1 -> {
                                        }
                                        else -> {
                                            TaskRunner.runOnWorker {
                                                val adapterContext = this@AppNewRecyclerAdapter.context
                                                AloneManager.saveInstallType(adapterContext, appInfo, installType)
                                                adapterContext.sendBroadcast(Intent(adapterContext.packageName + ".action.refresh.app"))
                                            }
                                            appInfo.appInstallType = installType
                                        }
                                    }
                                    launchAppWithView(appInfo, view)
                                }
                            }
                        )
                        return
                    }
                }
                launchAppWithView(appInfo, view)
            } else if (launch.type == 1) {//推荐应用
                // Recommendations are always guarded, whatever shownApps holds.
                if (LaunchGuard.intercept(context, false)) return
                val pkgName = (launch as RecommendItem).getRecommendApp().packageName
                StatisticUtil.reportClick(context, pkgName, 0)
                // A missing package throws NameNotFoundException, which leaves packageInfo null.
                // The app is added only if it is installed or is the package com.tencent.mm;
                // otherwise the uninstall toast shows.
                var packageInfo: PackageInfo? = null
                try {
                    packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                if (packageInfo != null || TextUtils.equals(pkgName, "com.tencent.mm")) {
                    (this.context as MainActivity).getMainFragment()?.addApps(arrayListOf(pkgName), 2, 0)
                } else {
                    Toast.makeText(context, R.string.uninstall, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showAccountUnblockDialog(context: Context) {
        // The callback receives the dialog itself so that it can dismiss it; context must be a
        // FragmentActivity.
        AccountUnblockDialog().also { dialog -> dialog.setCallback(AccountUnblockCallback(context, dialog)) }.show((context as FragmentActivity).supportFragmentManager, "accountUnblockDialog")
    }

    private fun launchAppWithView(appInfo: AppInfo, view: View) {
        val appInstallType = appInfo.appInstallType
        Log.d(TAG, "getUseView: getAppInstallType=$appInstallType")
        // With mirroring on, copies of type -1 go through the mirror chooser: choice 0 runs the
        // pre-launch check and then startApp, and choice 1 builds an independent copy. The refresh
        // broadcast goes out for either choice.
        if (GlobalConfig.isMirrorEnabled(context) && appInstallType == -1) {
            MirrorHelper.showChooseDialog(context, appInfo, object : MirrorHelper.OnChooseListener {
                override fun onChoose(type: Int) {
                    context.sendBroadcast(Intent(context.packageName + ".action.refresh.app"))
                    if (type == 0) {
                        PreLaunchChecker.check(context, appInfo) { startApp(view, appInfo) }
                    } else if (type == 1) {
                        installWithIndependentEngine(appInfo)
                    }
                }
            })
        } else if (appInstallType != -1 && appInstallType != 0) {
            // Among types other than -1 and 0, only type 1 acts here: it starts the independent
            // copy, then launches it or its mirror.
            if (appInstallType == 1) {
                BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName).putKey("da_uid", appInfo.uid)
                    .putKey("da_launch_status", "开始启动应用").putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身").apply("da_launch_app")
                asm.startIndependent(context, appInfo) { launchOrMirror(appInfo) }
            }
        } else {
            // Type 0, or type -1 with mirroring off, takes the normal path: the pre-launch check,
            // then startApp.
            PreLaunchChecker.check(context, appInfo) { startApp(view, appInfo) }
        }
    }

    private fun startApp(view: View, appInfo: AppInfo) {
        // The launch is recorded before the availability check, so it is recorded even when the
        // check stops it.
        LaunchRecorder.record(context.applicationContext, appInfo, false)
        // A false check ends here. If the checker's callback reports a removal, the copy is
        // dropped from the list by its uid and package.
        if (!AppAvailabilityChecker.getInstance().check(context, appInfo) { removed ->
                if (removed) {
                    // a refresh while the dialog showed may have put a new object of the same copy in the list
                    getAppList().remove(AppListStore.find(getAppList(), appInfo.uid, appInfo.appPackageName))
                    rebuildItems()
                }
            }) {
            return
        }
        // The animation starts from the tapped view, and the shortcut flag is cleared before the
        // start.
        LaunchDialogAnimator.getInstance().start(view)
        asm.setFromShortcut(false)
        asm.startApp(context, appInfo)
    }

    private fun launchOrMirror(appInfo: AppInfo) {
        // If the engine supports the copy, it is launched directly; otherwise its mirror is
        // launched.
        if (EngineSupport.getInstance().isSupported(context, appInfo))
            ASM.launch(context, appInfo, false)
        else
            MirrorHelper.launchMirror(context, appInfo)
    }

    private fun installWithIndependentEngine(appInfo: AppInfo) {
        Log.d(TAG, "installWithIndependentEngin: " + appInfo.appPackageName + " " + appInfo.uid)
        val info = PackageHelper.getPackageInfo(context, appInfo.appPackageName, true)
        // da_install_status reports 1 when PackageHelper finds the package and 0 when it returns
        // null.
        BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
            .putKey("da_uid", appInfo.uid).putKey("da_install_status", if (info == null) 0 else 1)
            .putKey("da_launch_status", "开始添加").putKey("da_launch_position", "主界面ICON")
            .putKey("da_app_type", "独立分身").apply("da_launch_app")
        MirrorProducerActivity.startActivity(context, appInfo.appPackageName, false, appInfo.uid)
    }

    private fun checkPayOrderDirectDialog(runnable: Runnable) {
        val directDiscount = DiscountManager.getSubGroup(context)
        Log.d(TAG, "checkPayOrderDirectDialog: subGroup=$directDiscount")
        // A cached subgroup with show type 1 and a running countdown shows the direct order dialog
        // at once. Otherwise discounts are requested with argument 3, and showPayDialogOrRun
        // checks again once the request answers.
        if (directDiscount != null && directDiscount.getShowType() == 1 && DiscountManager.getCountdown() > 0) {
            PayOrderDirectDialog.newInstance(runnable)
                .show((context as FragmentActivity).supportFragmentManager, "PayOrderDirectDialog")
        } else {
            DiscountManager.request(context, 3) { showPayDialogOrRun(runnable) }
        }
    }

    private fun showPayDialogOrRun(runnable: Runnable) {
        val directDiscount = DiscountManager.getSubGroup(context)
        // This repeats the test from checkPayOrderDirectDialog after the request. If it fails, the
        // code falls back to the VIP right dialog, which receives the same runnable.
        if (directDiscount != null && directDiscount.getShowType() == 1 && DiscountManager.getCountdown() > 0) {
            PayOrderDirectDialog.newInstance(runnable)
                .show((context as FragmentActivity).supportFragmentManager, "PayOrderDirectDialog")
        } else {
            showVipRightDialog(runnable)
        }
    }

    /**
     * 弹出vip付费窗
     */
    private fun showVipRightDialog(runnable: Runnable?) {
        Log.d(TAG, "showVipRightDialog: ")
        // isUsed true means there is no free-trial offer: the left text is empty and
        // VipRightDialogCallback skips the reward video. It starts as the opposite of
        // canFreeTrial.
        val isUsed = Ref.BooleanRef()
        isUsed.element = !FSU.getInstance(context).canFreeTrial()
        val uiName: String = if (context is MainActivity) {
            context.getMainFragment().getUiName()
        } else {
            "首页面"
        }
        val trialShown = SpM.getBoolean(context, "alipay", "js2_show_free_trial", false)
        // The trial is also hidden when it is switched off, or when it needs the
        // js2_show_free_trial flag and that flag is unset.
        if (TrialKeyConfig.isFreeTrialOff() || (TrialKeyConfig.requiresTrialFlag() && !trialShown)) {
            isUsed.element = true
        }
        val title = context.getString(R.string.add_game_dialog)
        val rightStr = context.getString(R.string.pay_for_open_vip)
        // The trial length placed in the left text: 1 day or 3.
        val days = if (TrialKeyConfig.isOneDayTrial()) 1 else 3
        val leftStr = if (isUsed.element) "" else {
            String.format(context.getString(R.string.free_trial_three_days), days)
        }
        val subgroup = SpM.getString(
            context,
            "pangolin_intelligent",
            "pangolin_intelligent_group",
            "default"
        )
        // The stored group name, which defaults to "default", is wrapped in JSON and reported with
        // the callback's events.
        val info = JsonHelper.getInstance().newBuilder().put("group", subgroup).build()
        val dialog = VipRightDialog.Builder().setTitle(title).setLeftText(leftStr).setFreeTrialUsed(isUsed.element)
            .setRightText(rightStr).setCallback(VipRightDialogCallback(uiName, isUsed, this, info, runnable))
        VipRightDialog.show(context, dialog)
    }

    private fun onItemLongClick(viewHolder: BaseItemViewHolder, v: View): Boolean {
        // Nothing happens when running as multi-app or when LaunchGuard intercepts; in every case
        // the long press is consumed by returning true.
        if (!DualaidApkInfoUser.isMultiApp() && !LaunchGuard.intercept(context, false)) {
            if (viewHolder.adapterPosition < 0) return true
            getItem(viewHolder.adapterPosition)?.also { launch ->
                if (launch.type == 0) {
                    val optionsPopup = AppOptionsPopup()
                    val appInfo = (launch as AppItem).getAppInfo()
                    // The unblock entry gets no options popup once a copy of com.tencent.mm is in
                    // the list.
                    if (TextUtils.equals("com.mm.tencent.unblock", appInfo.appPackageName)) {
                        var hasWeChat = false
                        val appList = getAppList()
                        if (appList.size > 0) {
                            for (i in 0 until appList.size) {
                                if (TextUtils.equals("com.tencent.mm", appList[i].appPackageName)) {
                                    hasWeChat = true
                                    break
                                }
                            }
                        }
                        Log.d(TAG, "onCreateViewHolder: exitMM=$hasWeChat")
                        if (hasWeChat) return true
                    }
                    optionsPopup.show(context, viewHolder.itemView, viewHolder.adapterPosition, appInfo)
                    optionsPopup.setListener(object : PopupActionListener() {
                        // Any action opens the add-to-home dialog, but AddToHomeCallback itself
                        // acts only on action 2.
                        override fun onAction(action: Int) {
                            val addToHomeDialog = AddToHomeDialog()
                            addToHomeDialog.init(context)
                            addToHomeDialog.show(appInfo, AddToHomeCallback(this@AppNewRecyclerAdapter, appInfo))
                        }

                        override fun onAddToHomeOver(action: Int) {
                            Log.d(TAG, "addTohomeOver: ")
                            notifyDataSetChanged()
                        }

                        override fun onCustomOver(action: Int) {
                            Log.d(TAG, "customOver: ")
                            notifyDataSetChanged()
                        }
                    })
                }

            }
        }
        return true
    }

    /**
     * Returns the first index with the same package and uid. No match, or an empty list, also
     * gives 0, the same result as a match at the first position.
     */
    fun findAppIndex(packageName: String, uid: Int): Int {
        if (dualaidApps.isNotEmpty()) {
            val size = dualaidApps.size
            for (i in 0 until size) {
                val appInfo = dualaidApps[i]
                if (TextUtils.equals(appInfo.appPackageName, packageName) && uid == appInfo.uid) {
                    return i
                }
            }
        }
        return 0
    }

    val appCount: Int
        get() = dualaidApps.size

    /**
     * Copies the list, so a null argument clears the recommendations; rebuildItems then redraws.
     */
    fun setExtraItems(extraItemList: List<RecommendApp>?) {
        extraItems.clear()
        extraItemList?.also { extraItems.addAll(it) }
        rebuildItems()
    }
    /**
     * Returns the live list, so any edit needs rebuildItems before it shows.
     */
    fun getExtraItems(): ArrayList<RecommendApp> {
        return extraItems
    }

    /**
     * Rebuilds every adapter item from dualaidApps and then extraItems, so each app's position
     * matches its list index.
     */
    fun rebuildItems() {
        getItems().clear()
        getItems().addAll(dualaidApps.map { AppItem(it) })
        getItems().addAll(extraItems.map { RecommendItem(it) })
        // pad the grid with empty cells up to a full row of four
        val appendSize = if (getItems().size <= 4) {
            4 - getItems().size
        } else {
            (4 - getItems().size % 4) % 4
        }
        var i = 1
        // The if makes a zero count add nothing, which a bare do-while would not do.
        if (i <= appendSize) {
            do {
                getItems().add(AdapterItem(3))
                i++
            } while (i <= appendSize)
        }
        notifyDataSetChanged()
    }

    /** The main screen's flags: the shrink-folder icon is due, the add-private entry is due. */
    @JvmField
    var needShrinkFolder = false
    @JvmField
    var needAddPriv = false

    fun getIconAnimation(): IconAnimation = IconAnimation.getInstance()

    /** Marks the last app of the list as installing (2) or ready (0). */
    fun setInstallingLastUseItem(installing: Boolean) {
        // An empty list changes nothing, but the grid is still refreshed.
        dualaidApps.lastOrNull()?.waitInstall = if (installing) 2 else 0
        notifyDataSetChanged()
    }

    /** The recommended apps to show after the added ones. */
    fun setRecommNum(list: List<RecommendApp>) {
        // A copy is shared through the companion field, and the adapter's own extraItems are
        // replaced as well.
        recommNum = ArrayList(list)
        setExtraItems(list)
    }

    /** The recommended apps being added are added: their cells stop dimming. */
    fun stopRecAnim() {
        // Clears the shared pending list held by RecommManager.
        RecommManager.pendingList.clear()
        notifyDataSetChanged()
    }

    fun notifyData() {
        rebuildItems()
    }

    fun onStop() {
        // skipDismiss is a one-shot flag: when it is set, this stop keeps the launch dialog and
        // resets the flag, so the next stop dismisses the dialog.
        if (!LaunchWindowAnimation.skipDismiss) {
            LogUtil.d("GridViewCell", "onStop: LaunchWindowAnimation disMissDialog: ")
            LaunchDialogAnimator.getInstance().dismissDialog()
        } else {
            LaunchWindowAnimation.skipDismiss = false
        }

    }

    companion object {
        /** The shrink-folder icon is to be shown at the next refresh. */
        @JvmField
        var needShrinkRefresh = false
        /** The recommendations last set (shared with the main screen's receiver). */
        @JvmField
        var recommNum: MutableList<RecommendApp>? = ArrayList()
        private const val TAG = "AppNewRecyclerAdapter"
    }
}
