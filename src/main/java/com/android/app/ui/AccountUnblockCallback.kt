/*
 * Handles the login button of the account-unblock dialog. If an unblock was started recently, as
 * stored in preferences, it offers a choice between continuing and starting anew; otherwise it
 * opens the login screen at once. The nested listener maps the chosen item's id to a main-fragment
 * flow and then dismisses the dialog it was given.
 */
package com.android.app.ui

import android.content.Context
import android.util.Log
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.dialog.ChooseListDialog
import com.android.app.manager.AppInstallTypeDialog
import com.melletro.muter.R
import com.melletro.muter.common.SpM
import com.melletro.muter.ui.MainActivity
import kotlin.math.abs

class AccountUnblockCallback(private val context: Context, private val dialog: AccountUnblockDialog
) : AccountUnblockDialog.Callback {
    override fun onLoginClicked() {
        val start = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L)
        // A start within 29 minutes either way counts as recent: 29 * 60 * 1000 = 1,740,000 ms.
        // abs() also accepts a stored time slightly ahead of the clock, and 0 means nothing was
        // stored.
        if (start > 0 && abs((System.currentTimeMillis() - start).toDouble()) < 29 * 60 * 1000) {
            val list = ArrayList<AppInstallTypeDialog.ChooseItem>()
            var title = context.resources.getString(R.string.continue_unblock)
            var item = AppInstallTypeDialog.ChooseItem(title, null, 1, true)
            list.add(item)
            title = context.resources.getString(R.string.new_acount_unblock)
            item = AppInstallTypeDialog.ChooseItem(title, null, 2, false)
            list.add(item)
            val chooseDialog = ChooseListDialog(context, list)
            chooseDialog.setOnItemListener(AccountUnblockItemListener(context, dialog)).show()
        } else {
            (context as MainActivity).getMainFragment().showLogin(true)
            dialog.dismiss()
        }
    }

    class AccountUnblockItemListener(private val context: Context, private val dialog: AccountUnblockDialog) :
        ChooseListDialog.OnItemListener {
        override fun onItemClicked(itemBean: AppInstallTypeDialog.ChooseItem) {
            Log.d("AppNewRecyclerAdapter", "onItemClicked: " + itemBean.getId() + ", " + itemBean.getTitle())
            // Id 1 is the continue item built in onLoginClicked; any other id, here 2, goes to the
            // login screen.
            if (itemBean.getId() == 1) {
                (context as MainActivity).getMainFragment().onEndAddFlow()
            } else {
                (context as MainActivity).getMainFragment().showLogin(true)
            }
            dialog.dismiss()
        }

        /**
         * Closing and backing out only log, so the account-unblock dialog stays open.
         */
        override fun onCloseClicked() {
            Log.d("AppNewRecyclerAdapter", "onCloseClicked: ")
        }

        override fun onKeyBack() {
            Log.d("AppNewRecyclerAdapter", "onKeyBack: ")
        }
    }

}
