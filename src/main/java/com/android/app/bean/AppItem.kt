package com.android.app.bean

import com.android.app.recycler.base.item.AdapterItem
import com.melletro.muter.abi.AppInfo

/** A grid cell of an added app (type 0). */
class AppItem(private val appInfo: AppInfo) : AdapterItem(0) {
    fun getAppInfo(): AppInfo = appInfo
}
