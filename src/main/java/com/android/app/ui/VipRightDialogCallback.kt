/*
 * Handles the buttons of the VIP paywall shown before a copied app launches. The left button
 * offers a reward video that can unlock a free trial and then run the pending launch, and the
 * right button opens the purchase screen. ref tells whether the trial offer is off, and group is
 * attached to the reported events.
 */
package com.android.app.ui

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.melletro.muter.R
import com.melletro.muter.abi.BiEventBuilder
import com.melletro.muter.abi.RewardVideoManager
import com.melletro.muter.abi.ToastUtil
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity
import com.melletro.muter.abi.sdk10a.VipRightDialog
import com.melletro.muter.ppp.ali.PU
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.pay.PayHelper
import kotlin.jvm.internal.Ref

class VipRightDialogCallback(private val uiName: String, private val ref: Ref.BooleanRef,
    private val adapter: AppNewRecyclerAdapter, private val group: String, private val runnable: Runnable?
) : VipRightDialog.Callback {
    override fun onDismiss() {
    }

    override fun onLeftClick(leftStr: String) {
        BiReport.getInstance().clickView(uiName, "$uiName-付费引导弹框[启动多开应用]-$leftStr")
        // The left button plays the video only while the trial is still offered; otherwise the
        // click is just reported.
        if (!ref.element) {
            RewardVideoManager.getInstance().show(adapter.context) { watchTime -> //看完视频回调
                onRewardResult(runnable, watchTime)
            }
            BiEventBuilder.create().newEvent().setPageId(121000).setAction(30).setInfo(group).report(adapter.context)
        }
    }

    private fun onRewardResult(runnable: Runnable?, watchTime: Int) {
        RewardVideoManager.getInstance().onResult(watchTime)
        // A watch result of 3 shows the network-error toast and runs nothing. Any other result
        // tries to activate the trial, and only a successful activation runs the launch.
        if (watchTime == 3) {
            ToastUtil.show(adapter.context, R.string.network_error)
        } else if (PU.activateFreeTrial(adapter.context, true)) {
            Toast.makeText(adapter.context, R.string.free_trial_reward_toast, Toast.LENGTH_LONG).show()
            runnable?.run()
        } else {
            ToastUtil.show(adapter.context, R.string.free_trial_toast_2)
        }

    }

    override fun onRightClick(rightStr: String) {
        BiReport.getInstance().clickView(uiName, "$uiName-付费引导弹框[启动多开应用]-$rightStr")
        val intent = Intent(adapter.context, PayMoreCountsActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        adapter.context.startActivity(intent)
        (adapter.context as Activity).overridePendingTransition(0, R.anim.slide_right_out)
        if (!ref.element) {
            BiEventBuilder.create().newEvent().setPageId(121000).setAction(29).setInfo(group).report(adapter.context)
        }
        // A null trialInfo makes isUse null rather than 0, so the event is reported as action 9.
        if (!PayHelper.hasPaid(adapter.context) && VipRightDialog.trialInfo?.isUse == 0) {
            BiEventBuilder.create().newEvent().setPageId(121000).setAction(33).withoutInfo().report(adapter.context)
        } else {
            BiEventBuilder.create().newEvent().setPageId(121000).setAction(9).setInfo(group).report(adapter.context)
        }
    }
}
