package com.android.app.alone

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.melletro.muter.abi.AppInfo
import com.melletro.muter.abi.AppListStore

/**
 * The install type of an added app: -1 not chosen, 0 the normal engine, 1 the independent engine
 * (a mirror made by MirrorProducerActivity).
 */
object AloneManager {
    fun getInstallTypeName(type: Int): String = when (type) {
        0 -> "普通分身"
        1 -> "独立分身"
        else -> "未选择"
    }

    /** Keeps the chosen type in the stored list. */
    fun saveInstallType(context: Context, appInfo: AppInfo, type: Int) {
        val list = AppListStore.load(context)
        AppListStore.find(list, appInfo.uid, appInfo.appPackageName)?.also {
            it.appInstallType = type
            AppListStore.save(context, list)
        }
    }

    /** A package info that stands for an app the device lacks, so a mirror of it can still be made. */
    fun getFakePackageInfo(context: Context, pkg: String, label: String): PackageInfo? {
        val info = PackageInfo()
        info.packageName = pkg
        info.applicationInfo = ApplicationInfo().also {
            it.packageName = pkg
            it.nonLocalizedLabel = label
        }
        return info
    }
}
