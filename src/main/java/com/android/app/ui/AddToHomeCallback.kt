/*
 * Reacts to the add-to-home dialog's action. For action 2 it removes the matching app from the
 * adapter's shared list, then on the UI thread saves that list and rebuilds the grid.
 */
package com.android.app.ui

import android.text.TextUtils
import com.melletro.muter.abi.AppInfo
import com.melletro.muter.abi.AppListStore
import com.melletro.muter.abi.sdk10a.PopupActionListener
import com.galtenor.kxqp.util.TaskRunner

class AddToHomeCallback(private val adapter: AppNewRecyclerAdapter, private val appInfo: AppInfo) : PopupActionListener() {
    override fun onAction(action: Int) {
        if (action == 2) {
            val apps = adapter.getAppList()
            val iterator = apps.iterator()
            // Removing through the iterator avoids a ConcurrentModificationException, and every
            // entry with the same uid and package is removed, not just the first.
            while (iterator.hasNext()) {
                val app = iterator.next()
                if (app.uid == appInfo.uid) {
                    if (TextUtils.equals(app.appPackageName, appInfo.appPackageName)) {
                        iterator.remove()
                    }
                }
            }
            TaskRunner.runOnUiThread { refreshAfterRemove() }
        }
    }

    private fun refreshAfterRemove() {
        AppListStore.save(adapter.context, adapter.getAppList())
        adapter.rebuildItems()
    }

}
