/*
 * Runs the screen that makes a mirror of an installed package through MirrorProducerCore, and in
 * the isWeChat case first lets the user pick an icon and a name. onCreate reads the package and
 * uid from the intent and restores the core's counters from the saved Bundle. Unless for_launch is
 * set, it builds the views, then hands the intent to the core along with onProduceDone. For other
 * packages, a merged icon is built on a background thread and posted back to the UI thread. In the
 * isWeChat case, an icon grid and name field appear, and the start-to-make click submits the edit
 * in the background and starts producing; lifecycle, permission and result callbacks are forwarded
 * to the core.
 */
package com.android.app.mirror.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.alone.AloneManager
import com.android.app.alone.producer.util.IconMergeUtility
import com.android.app.mirror.MirrorProducerCore
import com.android.pkg.PackageUtils
import com.melletro.muter.AppListManager
import com.melletro.muter.GameUtil
import com.melletro.muter.R
import com.melletro.muter.swipe.BaseGlobalConfig
import com.melletro.muter.abi.AppDataSync
import com.melletro.muter.abi.BaseActivity
import com.melletro.muter.abi.sdk10a.BaseRecyclerAdapter
import com.melletro.muter.abi.sdk10a.RecyclerViewHolder
import com.melletro.muter.ui.MJBManager
import com.melletro.muter.util.LogUtil
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.excean.glide.ImageLoader
import com.galtenor.kxqp.ui.InitialData
import com.galtenor.kxqp.util.TaskRunner

class MirrorProducerActivity : BaseActivity(), View.OnClickListener, PageNameProvider {
    /**
     * The large preview icon. IconListAdapter also writes to it through its activity reference, so
     * initViews must have run before any grid click.
     */
    private lateinit var big_icon: ImageView
    private lateinit var mContext: Context
    private lateinit var tvInstall: TextView
    private lateinit var tvMakeStatus: TextView
    private lateinit var tvMakeTips: TextView
    private lateinit var cl_edit_app: View
    private lateinit var et_app_name: EditText
    /**
     * Not private, because IconListAdapter reaches the core through the activity to store the
     * chosen icon resource and custom flag.
     */
    lateinit var mirrorProducerCore: MirrorProducerCore
    /**
     * Set by getEditIconList and by grid clicks. submitAppEdit reads its path, and a null path is
     * sent as "".
     */
    private var selectedIcon: EditAppIconBean? = null
    private var startInstall = false
    private var startTimestamp  = 0L
    override fun getPageName(): String {
        return "制作分身界面"
    }

    /**
     * Order matters here. The core must exist before saved values are copied into it, and
     * for_launch must be read before deciding whether to build views. onProduceDone is handed to
     * handleIntent, and its showProduceFinished writes tvInstall and tvMakeStatus, which only
     * initViews sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
        mContext = this
        BiReport.launchFromOther = false
        mirrorProducerCore = MirrorProducerCore(application, this, getPageName())
        forLaunch = intent.getBooleanExtra("for_launch", false)
        // On a first start savedInstanceState is null, so each restored value falls back to false
        // or 0.
        mirrorProducerCore.toInstallPermission = savedInstanceState?.getBoolean("toInstallPermission") ?: false
        LogUtil.d(
            TAG,
            "onCreate: producerComplete = $savedInstanceState, ${mirrorProducerCore}"
        )
        mirrorProducerCore.requestDialogCount = savedInstanceState?.getInt("requestDialogCount") ?: 0
        mirrorProducerCore.requestPermissionCount = savedInstanceState?.getInt("requestPermissionCount") ?: 0
        mirrorProducerCore.gifInstallDialogCount = savedInstanceState?.getInt("gifInstallDialogCount") ?: 0
        mirrorProducerCore.gifPermissionDialogCount = savedInstanceState?.getInt("gifPermissionDialogCount") ?: 0
        mirrorProducerCore.installCount = savedInstanceState?.getInt("installCount") ?: 0
        // mirrorIconRes is only overwritten when a Bundle exists; otherwise the core keeps
        // whatever value it starts with.
        savedInstanceState?.apply {
            mirrorProducerCore.mirrorIconRes = getInt("mirrorIconRes")
        }

        mirrorProducerCore.pkgName = intent.getStringExtra("pkgName")
        // A missing uid extra reads as 0.
        mirrorProducerCore.uid = intent.getIntExtra("uid", 0)
        Log.d(TAG, "onCreate: pkgName = ${mirrorProducerCore.pkgName}, uid = ${mirrorProducerCore.uid}")
        // True only for the exact package name com.tencent.mm; a null pkgName gives false.
        mirrorProducerCore.isWeChat = TextUtils.equals(mirrorProducerCore.pkgName, "com.tencent.mm")
        // With for_launch, no layout is set and initViews is skipped, so every lateinit view field
        // stays uninitialized.
        if (!forLaunch) {
            setContentView(R.layout.u)
            initViews()
        }
        mirrorProducerCore.handleIntent(intent, onProduceDone)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            handleBackClick()
        }
        big_icon = findViewById(R.id.icon)
        tvInstall = findViewById(R.id.tv_install)
        tvInstall.setOnClickListener(this)
        tvMakeStatus = findViewById(R.id.tv_make_status)
        tvMakeTips = findViewById(R.id.tv_make_tips)
        tvMakeStatus.text = getString(R.string.mirror_producer_running)
        tvMakeStatus.visibility = View.VISIBLE
        cl_edit_app = findViewById(R.id.cl_edit_app)
        et_app_name = findViewById(R.id.et_app_name)
        findViewById<View>(R.id.iv_close).setOnClickListener {
            et_app_name.setText("")
        }
        // Looked up before the branch split; only the non-isWeChat path passes it on to
        // produceIconAsync as the image source.
        val packageInfo =
            PackageUtils.getPackageInfo(
                BaseGlobalConfig.getContext(),
                mirrorProducerCore.pkgName,
                mirrorProducerCore.toInstallPermission
            )
        // The package's own drawable is loaded here on the UI thread, but only as a fallback for
        // when the merged bitmap comes back null.
        if (mirrorProducerCore.isWeChat.not()) {
            val pm = mContext.packageManager
            var iconDrawable: Drawable? = null
            try {
                val ai = PackageUtils.getApplicationInfo(mContext, mirrorProducerCore.pkgName)
                Log.d(TAG, "initView: applicationInfo = $ai")
                // Any exception leaves iconDrawable null, so applyIconToView then falls back to
                // the default_icon error image.
                iconDrawable = if (ai != null) GameUtil.loadIcon(ai, pm) else null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            LogUtil.d(TAG, "initView packageInfo = $packageInfo, iconDrawable = $iconDrawable")
            // produceIconAsync blocks on submit().get(), so it has to run off the main thread.
            TaskRunner.runInBackground {
                produceIconAsync(packageInfo, iconDrawable)
            }
            cl_edit_app.visibility = View.GONE
            tvMakeTips.visibility = View.VISIBLE
        }
        // The edit panel stays visible only for isWeChat without toInstallPermission. Every other
        // case takes the else branch, which hides it and labels the button with the install-mirror
        // text.
        if (!mirrorProducerCore.toInstallPermission && mirrorProducerCore.isWeChat) {
            val appInfo =
                InitialData.getInstance(mContext)
                    .getAppInfo(-1, mirrorProducerCore.uid, mirrorProducerCore.pkgName)
            val weChatAppInfo =
                PackageUtils.getApplicationInfo(mContext, mirrorProducerCore.pkgName)
            val appName = if (weChatAppInfo == null) {
                getString(R.string.wx)
            } else GameUtil.loadLabel(weChatAppInfo, mContext.packageManager)
            // The default name is the label, then app_independent, then a number. uid 0 gives
            // suffix 1, uid 1 gives 2, uid 3 gives 4.
            var baseAppName =
                "$appName${mContext.getString(R.string.app_independent)}${if (mirrorProducerCore.uid > 0) "${mirrorProducerCore.uid + 1}" else "1"}"
            // A stored record whose name differs from the label wins, so a mirror renamed earlier
            // keeps its name as the hint.
            if ((appInfo != null && appName != appInfo.appName)) {
                baseAppName = appInfo.appName
            }
            mirrorProducerCore.appName = baseAppName
            et_app_name.hint = baseAppName
            val rvAppIcon = findViewById<RecyclerView>(R.id.rv_app_icon)
            // Without a stored record the path is "", which matches the first entry's empty path,
            // so the first icon is selected.
            var list = getEditIconList(appInfo?.iconPath ?: "")
            rvAppIcon.adapter = IconListAdapter(list, this, mContext)
            rvAppIcon.setHasFixedSize(true)
            // A four-column grid, matching the four entries that getEditIconList builds.
            rvAppIcon.layoutManager = GridLayoutManager(mContext, 4)
            tvMakeTips.visibility = View.GONE
            tvInstall.visibility = View.VISIBLE
            // The button label doubles as state: onClick compares it with start_to_make to choose
            // between producing and installing.
            tvInstall.text = getString(R.string.start_to_make)
            tvMakeStatus.visibility = View.GONE
        } else {
            cl_edit_app.visibility = View.GONE
            tvMakeTips.visibility = View.VISIBLE
            tvInstall.text =
                getString(R.string.install_app_mirror).format(
                    GameUtil.getAppName(mContext, mirrorProducerCore.pkgName)
                )
        }
    }

    /**
     * Runs on a background thread. It loads the package icon as a file and merges it with the `in`
     * overlay for this uid, using R.drawable.icon when no file is loaded. In gray mode it passes
     * #999999 instead of white. The result is then posted to the UI thread.
     */
    private fun produceIconAsync(packageInfo: PackageInfo?, iconDrawable: Drawable?) {
        mirrorProducerCore.icon = ImageLoader.with(mContext).asFile().load(packageInfo).submit().get()
        LogUtil.d(TAG, "initView: icon = ${mirrorProducerCore.icon}")
        var bitmap = IconMergeUtility.mergeIcon(
            application,
            mirrorProducerCore.icon ?: R.drawable.icon,
            R.drawable.`in`,
            mirrorProducerCore.uid,
            if (MJBManager.isGrayMode()) {
                Color.parseColor("#999999")
            } else {
                Color.WHITE
            }
        )
        Log.d(TAG, "produceApk: bitmap = $bitmap")
        // View updates have to happen on the UI thread, so the bitmap is handed back through
        // runOnUiThread.
        TaskRunner.runOnUiThread {
           applyIconToView(bitmap, iconDrawable)
        }
    }

    /**
     * Uses a fallback chain: the merged bitmap first, then the package drawable loaded through
     * ImageLoader, then default_icon if that load fails.
     */
    private fun applyIconToView(bitmap: Bitmap?, iconDrawable: Drawable?) {
        if (bitmap != null)
            big_icon.setImageBitmap(bitmap)
        else {
            ImageLoader.with(mContext)
                .asDrawable().load(iconDrawable)
                .error(R.drawable.default_icon).into(big_icon)
        }
    }

    /**
     * Builds four fixed entries. The first is the com_tencent_mm icon merged for the uid, with
     * path "" and pre-selected; the other three are custom images with paths custom_photo,
     * custom_edit and custom_game. It then selects the entry whose path equals the stored one. For
     * example, path "custom_edit" selects the third entry and stores its resId, while "other"
     * matches nothing and keeps the first.
     */
    private fun getEditIconList(path: String?): List<EditAppIconBean> {
        val list = mutableListOf<EditAppIconBean>()
        var uid = mirrorProducerCore.uid
        var weChatIcon: Bitmap = IconMergeUtility.mergeIcon(
            application,
            R.drawable.com_tencent_mm,
            R.drawable.`in`,
            uid,
            Color.WHITE
        )
        // This entry is built with isSelected true, so the no-match case needs no flag changes.
        list.add(
            EditAppIconBean(
                R.drawable.com_tencent_mm,
                weChatIcon,
                "",
                true,
                false
            )
        )
        var customPhoto: Bitmap =
            BitmapFactory.decodeResource(mContext.resources, R.drawable.custom_photo)
        list.add(EditAppIconBean(R.drawable.custom_photo, customPhoto, "custom_photo", false, true))
        var customEdit: Bitmap =
            BitmapFactory.decodeResource(mContext.resources, R.drawable.custom_edit)
        list.add(EditAppIconBean(R.drawable.custom_edit, customEdit, "custom_edit", false, true))
        var customGame: Bitmap =
            BitmapFactory.decodeResource(mContext.resources, R.drawable.custom_game)
        list.add(EditAppIconBean(R.drawable.custom_game, customGame, "custom_game", false, true))
        LogUtil.d(TAG, "getEditIconList: appInfo.iconPath = $path")
        // Inside apply, `this` is the filtered list, so get(0) is the matching entry, while `list`
        // still names all four.
        list.filter {
            TextUtils.equals(path, it.path)
        }.apply {
            if (isEmpty()) {
                mirrorProducerCore.mirrorIconRes = list[0].resId
                selectedIcon = list[0]
                big_icon.setImageBitmap(list[0].icon)
            } else {
                mirrorProducerCore.mirrorIconRes = get(0).resId
                big_icon.setImageBitmap(get(0).icon)
                // Clears every non-matching entry, including the first one, which was built as
                // selected.
                list.forEach {
                    it.isSelected = TextUtils.equals(path, it.path)
                    if (it.isSelected)
                        selectedIcon = it
                }
            }
        }
        return list
    }

    /**
     * Single-choice icon grid. Each click updates the activity's selection, the preview and the
     * core's icon resource and custom flag.
     */
    class IconListAdapter(
        list: List<EditAppIconBean>,
        private val activity: MirrorProducerActivity,
        context: Context?
    ) : BaseRecyclerAdapter<EditAppIconBean>(context, R.layout.bc, list) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return super.onCreateViewHolder(parent, viewType).apply {
                // The listener is set once per holder and reads adapterPosition at click time, so
                // a recycled holder reports the item it currently shows.
                itemView.setOnClickListener {
                    val position = this.adapterPosition
                    // At most one entry ends up selected. If adapterPosition is -1, all entries
                    // are cleared and nothing on the activity changes.
                    mDatas.forEachIndexed { index, editAppIconBean ->
                        editAppIconBean.isSelected = index == position
                        if (editAppIconBean.isSelected) {
                            activity.mirrorProducerCore.mirrorIconRes = editAppIconBean.resId
                            activity.selectedIcon = editAppIconBean
                            activity.big_icon.setImageBitmap(editAppIconBean.icon)
                            activity.mirrorProducerCore.isCustomIcon = editAppIconBean.isCustomIcon
                        }
                    }
                    // Rebinds everything so both the old and the new selection are redrawn.
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Both the icon and the check mark take isSelected, so their selector drawables follow the
         * chosen entry.
         */
        override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
            (viewHolder.getView(R.id.iv_mirror_icon) as ImageView).apply {
                setImageBitmap(mDatas[position].icon)
                isSelected = mDatas[position].isSelected
            }
            (viewHolder.getView(R.id.iv_select) as ImageView).isSelected = mDatas[position].isSelected

        }
    }

    /**
     * 是否是启动应用前的制作分身
     */
    private var forLaunch: Boolean = false

    /**
     * resId goes into mirrorIconRes and the click report. path is compared with the stored
     * iconPath and sent as ppath. isCustomIcon is copied to the core on click.
     */
    data class EditAppIconBean(
        val resId: Int,
        val icon: Bitmap,
        val path: String,
        var isSelected: Boolean,
        var isCustomIcon: Boolean
    )

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        /**
         * Forwarded after super so the core can react to its own permission requests.
         */
        mirrorProducerCore.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Passed both to handleIntent and to startProduce; either one signals the end of production
     * through it.
     */
    private val onProduceDone = Runnable {
        showProduceFinished()
    }

    /**
     * Shows the button, which by now carries the install label, together with the finished status.
     */
    private fun showProduceFinished() {
        tvInstall.visibility = View.VISIBLE
        tvMakeStatus.text = getString(R.string.mirror_producer_finish)
        tvMakeStatus.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mirrorProducerCore.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart: startInstall = $startInstall, $startTimestamp")
    }

    /**
     * For launch-only starts the core is not resumed, so mOnInstallDone is never handed to it from
     * here.
     */
    override fun onResume() {
        super.onResume()
        if(forLaunch) {
            return
        }
        mirrorProducerCore.onResume(mOnInstallDone)
    }

    override fun onPause() {
        super.onPause()
        mirrorProducerCore.onPause()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop: ")
        mirrorProducerCore.onStop()
    }

    override fun finish() {
        super.finish()
        Log.d(TAG, "finish: ")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d(TAG, "onRestoreInstanceState: ")
    }

    /**
     * Keys must match the literal strings onCreate reads; each constant holds the same text.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_KEY_TO_INSTALL_PERMISSION, mirrorProducerCore.toInstallPermission)
        outState.putInt(BUNDLE_KEY_REQUEST_DIALOG_COUNT, mirrorProducerCore.requestDialogCount)
        outState.putInt(BUNDLE_KEY_REQUEST_PERMISSION_COUNT, mirrorProducerCore.requestPermissionCount)
        outState.putInt(BUNDLE_KEY_GIF_INSTALL_DIALOG_COUNT, mirrorProducerCore.gifInstallDialogCount)
        outState.putInt(BUNDLE_KEY_GIF_PERMISSION_DIALOG_COUNT, mirrorProducerCore.gifPermissionDialogCount)
        outState.putInt(BUNDLE_KEY_INSTALL_COUNT, mirrorProducerCore.installCount)
        outState.putInt(BUNDLE_KEY_MIRROR_ICON_RES, mirrorProducerCore.mirrorIconRes)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ")
        // launchFromOther is cleared only when the core is not in the middle of launching.
        if(!mirrorProducerCore.isLaunching) {
            BiReport.launchFromOther = false
        }
        mirrorProducerCore.onDestroy()
    }

    /**
     * One button, two modes, chosen by its current label: start producing or install.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_install -> {
                // start_to_make is only set in the isWeChat edit branch, so every other case goes
                // straight to install.
                if (TextUtils.equals(tvInstall.text, getString(R.string.start_to_make))) {
                    BiReport.create()
                        .putKey("da_activity", getPageName())
                        .putKey("da_view", "${getPageName()}-开始制作按钮")
                        .putKey("da_pkg", mirrorProducerCore.reportPkgName)
                        .putKey("da_uid", mirrorProducerCore.reportUid)
                        .putKey(
                            "da_icon_type", when (mirrorProducerCore.mirrorIconRes) {
                                R.drawable.icon -> {
                                    4
                                }

                                R.drawable.com_tencent_mm -> {
                                    3
                                }

                                else -> {
                                    0
                                }
                            }

                        )
                        .apply("da_click")
                    // Empty input keeps the default name already stored in the core by initViews.
                    val appName = et_app_name.text.toString()
                    if (!TextUtils.isEmpty(appName)) {
                        mirrorProducerCore.appName = appName
                    }
                    cl_edit_app.visibility = View.GONE
                    big_icon.visibility = View.VISIBLE
                    // submitAppEdit is queued on a background thread, and startProduce is called
                    // right after on this thread.
                    TaskRunner.runInBackground {
                        submitAppEdit(appName)
                    }
                    tvMakeStatus.text = getString(R.string.mirror_producer_running)
                    tvInstall.visibility = View.GONE
                    tvMakeTips.visibility = View.VISIBLE
                    // Relabeling to install sends the next click down the install branch.
                    tvInstall.text = getString(R.string.install)
                    mirrorProducerCore.startProduce(onProduceDone)
                } else {
                    BiReport.launchFromOther = false
                    BiReport.create()
                        .putKey("da_pkg", mirrorProducerCore.reportPkgName)
                        .putKey("da_uid", mirrorProducerCore.reportUid)
                        .putKey(
                            "da_launch_status",
                            "制作分身页面-点击安装"
                        )
                        .putKey("da_launch_position", "主界面ICON")
                        .putKey("da_app_type", "独立分身")
                        .apply("da_launch_app")
                    // mOnInstallDone closes this screen when the core reports the install done.
                    mirrorProducerCore.install(mOnInstallDone)
                }
            }
        }
    }

    /**
     * Builds editMap with only the changed fields and saves it. ppath is added when there is no
     * stored record or the icon path differs; gname is added when a name was typed. For example,
     * stored "custom_game", the same icon and an empty name give an empty map. It then syncs and
     * broadcasts a refresh action built from this app's package name.
     */
    private fun submitAppEdit(appName: String) {
        var appInfo = InitialData.getInstance(mContext)
            .getAppInfo(-1, mirrorProducerCore.uid, mirrorProducerCore.pkgName)
        var editMap = hashMapOf<String, String>()
        if (appInfo == null || !TextUtils.equals(selectedIcon?.path, appInfo.iconPath)) {
            editMap["ppath"] = selectedIcon?.path ?: ""
        }
        if (!TextUtils.isEmpty(appName)) {
            editMap["gname"] = appName
        }
        LogUtil.d(TAG, "onClick: editMap = $editMap")
        // A missing record passes "" as the game id.
        AppListManager.getInstance()
            .editAppInfo(if (appInfo != null) appInfo.gameId else "",
                mirrorProducerCore.pkgName,
                editMap,
                mirrorProducerCore.uid,
                false
            )
        AppDataSync.getInstance(mContext).sync()
        mContext.sendBroadcast(Intent("${mContext.packageName}.action.refresh.app"))
    }

    companion object {
        private const val BUNDLE_KEY_TO_INSTALL_PERMISSION = "toInstallPermission"
        private const val BUNDLE_KEY_REQUEST_DIALOG_COUNT = "requestDialogCount"
        private const val BUNDLE_KEY_REQUEST_PERMISSION_COUNT = "requestPermissionCount"
        private const val BUNDLE_KEY_GIF_INSTALL_DIALOG_COUNT = "gifInstallDialogCount"
        private const val BUNDLE_KEY_GIF_PERMISSION_DIALOG_COUNT = "gifPermissionDialogCount"
        private const val BUNDLE_KEY_INSTALL_COUNT = "installCount"
        private const val BUNDLE_KEY_MIRROR_ICON_RES = "mirrorIconRes"
        private const val TAG = "MirrorProducerActivity"

        /**
         * JvmOverloads lets Java callers omit uid, which then defaults to 0; the call delegates
         * with forResult false.
         */
        @JvmOverloads
        fun startActivity(
            activity: Context,
            pkgName: String,
            replace: Boolean,
            uid: Int = 0
        ) {
            startActivityForResult(
                activity,
                pkgName,
                replace,
                uid,
                false
            )
        }

        /**
         * The context must be an Activity, because the cast fails otherwise. The result comes back
         * under request code 1000.
         */
        fun startActivityForResult(
            activity: Context,
            pkgName: String,
            replace: Boolean,
            uid: Int,
            forResult: Boolean
        ) {
            var isFake = false
            var packageInfo = PackageUtils.getPackageInfo(activity, pkgName, true)
            Log.d(
                TAG,
                "startActivityForResult: $packageInfo, $replace, $uid, $forResult, $activity"
            )
            // Without an installed WeChat, fall back to a substitute package info
            if (packageInfo == null && TextUtils.equals(pkgName, "com.tencent.mm")) {
                packageInfo = AloneManager.getFakePackageInfo(activity, "com.tencent.mm", "微信")
                // is_fake is true only when a substitute package info was actually returned.
                isFake = packageInfo != null
            }
            // With no package info at all, nothing is started.
            if (packageInfo == null) {
                Log.e(TAG, "startActivity: packageInfo is null")
                return
            }
            val intent = Intent(activity, MirrorProducerActivity::class.java)
                .putExtra("mirror", packageInfo)
                .putExtra("replace", replace)
                .putExtra("pkgName", pkgName)
                .putExtra("uid", uid)
                .putExtra("is_fake", isFake)
            (activity as Activity).startActivityForResult(intent, 1000)
        }

        /**
         * Starts without mirror or replace extras and not for a result. onCreate then skips the
         * views, and onResume skips the core.
         */
        fun startForLaunch(
            activity: Context,
            pkgName: String,
            uid: Int
        ) {
            Log.d(TAG, "startActivityForLaunchApp: $pkgName, $uid")
            val intent = Intent(activity, MirrorProducerActivity::class.java)
                .putExtra("pkgName", pkgName)
                .putExtra("uid", uid)
                .putExtra("for_launch", true)
            activity.startActivity(intent)
        }
    }


    /**
     * Given to the core's onResume and install calls; it finishes this screen.
     */
    private val mOnInstallDone = Runnable {
        closeActivity()
    }

    private fun closeActivity() {
        finish()
    }

    /**
     * The system back press reports first, then runs the default handling.
     */
    override fun onBackPressed() {
        reportBackClick()
        super.onBackPressed()
    }

    /**
     * The toolbar back icon reports the same event, then finishes directly.
     */
    private fun handleBackClick() {
        reportBackClick()
        finish()
    }

    private fun reportBackClick() {
        // Click report tagged with this page name and the core's report package and uid.
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_view", "${getPageName()}-Back")
            .putKey("da_pkg", mirrorProducerCore.reportPkgName)
            .putKey("da_uid", mirrorProducerCore.reportUid)
            .apply("da_click")
    }
}
