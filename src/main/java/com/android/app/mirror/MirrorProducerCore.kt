package com.android.app.mirror

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.android.app.alone.AloneManager
import com.galtenor.kxqp.ui.InitialData
import com.galtenor.kxqp.util.TaskRunner
import com.melletro.muter.AppListManager
import com.melletro.muter.GameUtil
import com.melletro.muter.app.platforms.ASM
import com.melletro.muter.util.LogUtil
import java.io.File

/**
 * The work behind MirrorProducerActivity: the multi-app engine makes an independent copy (a mirror)
 * of pkgName for space uid under appName and the chosen icon, then installs it; the app's list then
 * marks the app as one of the independent engine (type 1), so that the main grid opens the copy.
 * With for_launch there is no screen: the copy is made, installed and opened at once.
 */
class MirrorProducerCore(private val app: Application, private val activity: Activity, private val pageName: String) {
    var toInstallPermission = false
    var requestDialogCount = 0
    var requestPermissionCount = 0
    var gifInstallDialogCount = 0
    var gifPermissionDialogCount = 0
    var installCount = 0
    var mirrorIconRes = 0
    var pkgName: String? = null
    var uid = 0
    var isWeChat = false
    var appName = ""
    var icon: File? = null
    var isCustomIcon = false
    var isLaunching = false
        private set
    val reportPkgName: String
        get() = pkgName ?: ""
    val reportUid: Int
        get() = uid

    init {
        // The screen's edits go through the app list (submitAppEdit), which may not be set up yet.
        AppListManager.getInstance().init(app)
    }

    /** Apps with no edit step (all but WeChat, or WeChat after the install permission) are made at once. */
    fun handleIntent(intent: Intent, onProduceDone: Runnable) {
        LogUtil.d(TAG, "handleIntent: $pageName, $pkgName, $uid, mirror = ${intent.getParcelableExtra<android.os.Parcelable>("mirror")}")
        if (intent.getBooleanExtra("for_launch", false)) {
            // The copy is made again as the list keeps it: its name and icon.
            InitialData.getInstance(app).getAppInfo(-1, uid, pkgName)?.let {
                appName = it.appName
                isCustomIcon = it.iconPath.isNotEmpty()
                if (isCustomIcon) mirrorIconRes = app.resources.getIdentifier(it.iconPath, "drawable", app.packageName)
            }
            startProduce { install { launch() } }
        } else if (!isWeChat || toInstallPermission) {
            startProduce(onProduceDone)
        }
    }

    /** The engine makes the copy with the chosen name (the app's own when none) and icon ("" the app's own). */
    fun startProduce(onProduceDone: Runnable) {
        val pkg = pkgName ?: return
        val name = appName.ifEmpty { GameUtil.getAppName(app, pkg) }
        val iconPath = if (isCustomIcon) app.resources.getResourceEntryName(mirrorIconRes) else ""
        TaskRunner.runInBackground {
            ASM.makeMirror(app, pkg, uid, name, iconPath)
            TaskRunner.runOnUiThread(onProduceDone)
        }
    }

    /** The engine installs the copy in the space, and the list marks the app as a mirror (type 1). */
    fun install(onInstallDone: Runnable) {
        val pkg = pkgName ?: return
        installCount++
        TaskRunner.runInBackground {
            ASM.install(app, pkg, uid)
            InitialData.getInstance(app).getAppInfo(-1, uid, pkg)?.let { AloneManager.saveInstallType(app, it, 1) }
            app.sendBroadcast(Intent(app.packageName + ".action.refresh.app"))
            TaskRunner.runOnUiThread(onInstallDone)
        }
    }

    private fun launch() {
        val info = InitialData.getInstance(app).getAppInfo(-1, uid, pkgName) ?: return activity.finish()
        isLaunching = true
        ASM.launch(activity, info, false)
        activity.finish()
    }

    // The engine stand-in makes and installs a copy at once: no permission, dialog or return to
    // the screen is waited for.
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onResume(onInstallDone: Runnable) {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    companion object {
        private const val TAG = "MirrorProducerCore"
    }
}
