package com.android.app.mirror

import android.content.Context
import com.android.app.alone.AloneManager
import com.android.app.dialog.ChooseListDialog
import com.android.app.manager.AppInstallTypeDialog
import com.android.app.mirror.ui.MirrorProducerActivity
import com.melletro.muter.R
import com.melletro.muter.abi.AppInfo

/** The mirror (independent copy) choices of an app whose install type is not chosen yet. */
object MirrorHelper {
    interface OnChooseListener {
        /** 0 the normal engine, 1 the independent engine (a mirror). */
        fun onChoose(type: Int)
    }

    /** Asks how the app opens; the choice is kept as its install type before the listener hears it. */
    @JvmStatic
    fun showChooseDialog(context: Context, appInfo: AppInfo, listener: OnChooseListener) {
        val items = arrayListOf(
            AppInstallTypeDialog.ChooseItem(context.getString(R.string.install_type_normal), null, 0, true),
            AppInstallTypeDialog.ChooseItem(context.getString(R.string.install_type_independent), null, 1, false)
        )
        ChooseListDialog(context, items).setOnItemListener(object : ChooseListDialog.OnItemListener {
            override fun onItemClicked(item: AppInstallTypeDialog.ChooseItem) {
                AloneManager.saveInstallType(context, appInfo, item.getId())
                appInfo.appInstallType = item.getId()
                listener.onChoose(item.getId())
            }

            override fun onCloseClicked() {
            }

            override fun onKeyBack() {
            }
        }).show()
    }

    /** Opens the app's mirror, which the mirror maker readies first. */
    @JvmStatic
    fun launchMirror(context: Context, appInfo: AppInfo) {
        MirrorProducerActivity.startForLaunch(context, appInfo.appPackageName, appInfo.uid)
    }
}
