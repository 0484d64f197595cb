/*
 * Renders membership and ad-free end dates into two TextViews, in two styles. showVipTime uses
 * HTML-coloured dates and a badge drawable; showVipTimeStyled uses format strings and a pill
 * background. Both branch on mVip: 4 is expired, values above 1 are active, and the rest show a
 * pay prompt. The trial helpers read trial end times from the "alipay" SpM store and can overwrite
 * what the main branch wrote, so they run last in each branch. End times arrive as strings that
 * PU.getDateTime formats and that are parsed with toLong in the comparisons.
 */
package com.android.app.pay

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.android.config.TrialKeyConfig
import com.melletro.muter.R
import com.melletro.muter.abi.DpUtil
import com.melletro.muter.abi.ScreenUtil
import com.melletro.muter.abi.VipStateUtil
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity
import com.melletro.muter.common.SpM
import com.melletro.muter.ppp.ali.PU
import com.galtenor.kxqp.pay.DiscountManager

object PayMoreUtil {
    /**
     * Exposes the object as a static field so Java callers can reach it through
     * PayMoreUtil.instance.
     */
    @JvmField
    val instance = this

    fun showVipTime(activity: Activity, mVip: Int, endTime: String, ad_end_time: String,
                    mTvTime: TextView, mTvNoAdTime: TextView, userName: TextView) {
        Log.d("PayMoreUtil", "dealVipTimeShow: activity = $activity vip = $mVip, endTime = $endTime, ad_end_time = $ad_end_time")
        // Clears both badges, resets the colour and hides the no-ad line and divider, so each call
        // starts from a clean view.
        mTvTime.setCompoundDrawables(null, null, null, null)
        userName.setCompoundDrawables(null, null, null, null)
        mTvTime.visibility = View.VISIBLE
        mTvTime.setTextColor(activity.resources.getColor(R.color.color_999999))
        mTvNoAdTime.visibility = View.GONE
        val mViewSplitLine = activity.findViewById<View>(R.id.split_line)
        mViewSplitLine.visibility = View.GONE
        // Expired: red text with the due-time prefix, which the trial helpers then replace if a
        // trial is active.
        if (mVip == 4) {
            mTvTime.setTextColor(Color.parseColor("#FF0000"))
            //过期时间
            val endTimeHtml = activity.getString(R.string.has_due_time)
            mTvTime.text = Html.fromHtml(
                "$endTimeHtml <font color='#6542dd'>${PU.getDateTime(endTime)}</font>")
            refreshFreeTrialStatus(activity, mTvTime, userName)
            refreshNoAdTrialStatus(activity, mTvNoAdTime)
        } else if (mVip > 1) {
            // isNoAdTime is true when ad_end_time is non-empty and not the literal "null";
            // isVipTime is true when endTime is empty or "null".
            val isNoAdTime = (!TextUtils.isEmpty(ad_end_time) && !"null".equals(ad_end_time, ignoreCase = true))
            val isVipTime = (TextUtils.isEmpty(endTime) || "null".equals(endTime, ignoreCase = true))
            val checkFreeTry = PU.checkFreePay(activity)
            // A missing discount bean gives false, so the large badge beside the user name needs
            // the tag to equal exactly 1.
            val noPullTag = DiscountManager.getDiscountBean(activity)?.getNoPullTag() == 1
            if (isNoAdTime) {
                VipStateUtil.updateNoAdEndTime(activity, ad_end_time)
                // endTime is parsed only when present, so both strings must parse as Long. For
                // example, ad "200" against VIP "100" shows the no-ad line.
                if (isVipTime || ad_end_time.toLong() > endTime.toLong()) {
                    //关闭广告时间
                    val noadEndTimeHtml = activity.getString(R.string.no_ad_vip_end_time)
                    mTvNoAdTime.text = Html.fromHtml(
                        "$noadEndTimeHtml <font color='#6542dd'>${PU.getDateTime(ad_end_time)}</font>")
                    mTvNoAdTime.visibility = View.VISIBLE
                    mViewSplitLine.visibility = View.VISIBLE
                    // With noPullTag the 18dp badge goes after the user name; otherwise a 14dp
                    // badge goes left of the no-ad line.
                    if ((isVipTime && !checkFreeTry) || mVip == 5) {
                        // The VIP line and divider are hidden only when there is no free trial, so
                        // with mVip 5 and an active trial the VIP line remains.
                        if (!checkFreeTry) {
                            mTvTime.visibility = View.GONE
                            mViewSplitLine.visibility = View.GONE
                        }
                        val drawableNo = activity.resources.getDrawable(R.drawable.superscript_no_id)
                        val sizeNo = DpUtil.dp2px(activity, if (noPullTag) 18f else 14f)
                        drawableNo.setBounds(0, 0, sizeNo, sizeNo)
                        if (noPullTag) {
                            userName.setCompoundDrawables(null, null, drawableNo, null)
                        } else {
                            mTvNoAdTime.setCompoundDrawables(drawableNo, null, null, null)
                        }
                    }
                }
            }
            // Shows the VIP line when a VIP end time exists and mVip is 2 or 3 (4 was handled
            // above), or whenever a free trial is active.
            if ((!isVipTime && mVip < 4) || checkFreeTry) {
                // With no VIP end time but an active trial, "0" makes the stored trial end time
                // win the comparison below.
                val finalEndTime = if (isVipTime && checkFreeTry) {
                    "0"
                } else {
                    endTime
                }
                var timeTitle = R.string.vip_pay_close_title
                //免费试用时显示试用时间
                val endTime = if (checkFreeTry) {
                    // The key depends on TrialKeyConfig.isFreeOneTrial(); a missing value reads as
                    // 0.
                    val freeOneTrialEndTime = SpM.getLong(activity, "alipay",
                        if (TrialKeyConfig.isFreeOneTrial()) "free_one_trial_endTime" else "trial_endTime", 0L)
                    // For example, finalEndTime "0" against a stored 500 shows 500 with the trial
                    // title, while a VIP end of 800 shows 800 with the close title. Equal values
                    // pick the trial title here.
                    val isFreeOneTrial = finalEndTime.toLong() <= freeOneTrialEndTime
                    val displayEndTime = if (isFreeOneTrial) {
                        freeOneTrialEndTime
                    } else finalEndTime.toLong()
                    if (isFreeOneTrial) {
                        timeTitle = R.string.try_use_endtime_title
                    }

                    displayEndTime.toString()
                } else finalEndTime

                val noPullEndTimeHtml = activity.getString(timeTitle)
                mTvTime.text = Html.fromHtml(
                    "$noPullEndTimeHtml <font color='#6542dd'>${PU.getDateTime(endTime)}</font>")

                val drawable = activity.resources.getDrawable(R.drawable.icon_vip)
                val sizeG = DpUtil.dp2px(activity, if (noPullTag) 18f else 14f)
                drawable.setBounds(0, 0, sizeG, sizeG)
                if (noPullTag) {
                    userName.setCompoundDrawables(null, null, drawable, null)
                } else {
                    mTvTime.setCompoundDrawables(drawable, null, null, null)
                }
            }
        } else {
            // Reached for mVip at or below 1. The pay prompt is set only when VipStateUtil reports
            // neither a VIP nor a no-ad user.
            if (!VipStateUtil.isVipUser(activity) && !VipStateUtil.isNoAdUser(activity)) {
                mTvTime.setText(R.string.pay_adv)
            }
            refreshFreeTrialStatus(activity, mTvTime, userName)
            refreshNoAdTrialStatus(activity, mTvNoAdTime)
            // The divider appears only when both lines hold text.
            if (!TextUtils.isEmpty(mTvTime.text) && !TextUtils.isEmpty(mTvNoAdTime.text)) {
                mViewSplitLine.visibility = View.VISIBLE
            } else {
                mViewSplitLine.visibility = View.GONE
            }
        }
    }

    /**
     * 处理免费试用状态
     */
    fun refreshFreeTrialStatus(
        context: Context,
        mTvTime: TextView,
        userName: TextView
    ) {
        // Clears badges on both views on every call. If no trial is active, mTvTime keeps whatever
        // text the caller set.
        val checkFreeTry = PU.checkFreePay(context)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreeTry")
        mTvTime.setCompoundDrawables(null, null, null, null)
        userName.setCompoundDrawables(null, null, null, null)
        if (checkFreeTry) {
            val noPullTag = DiscountManager.getDiscountBean(context)?.getNoPullTag() == 1
            //显示试用时间
            val freeOneTrialEndTime = SpM.getLong(context, "alipay",
                if (TrialKeyConfig.isFreeOneTrial()) "free_one_trial_endTime" else "trial_endTime", 0L).toString()
            val noPullEndTimeHtml = context.getString(R.string.try_use_endtime_title)
            mTvTime.text = Html.fromHtml(
                "$noPullEndTimeHtml <font color='#6542dd'>${PU.getDateTime(freeOneTrialEndTime)}</font>")
            mTvTime.setTextColor(context.resources.getColor(R.color.color_999999))
            val drawable = context.resources.getDrawable(R.drawable.icon_vip)
            val sizeG = DpUtil.dp2px(context, if (noPullTag) 18f else 14f)
            drawable.setBounds(0, 0, sizeG, sizeG)
            if (noPullTag) {
                userName.setCompoundDrawables(null, null, drawable, null)
            } else {
                mTvTime.setCompoundDrawables(drawable, null, null, null)
            }
        }
    }

    /**
     * 处理免广试用状态
     */
    private fun refreshNoAdTrialStatus(
        activity: Context,
        mTvNoAdTime: TextView
    ) {
        // Runs only for an active no-ad trial; otherwise mTvNoAdTime is left exactly as the caller
        // set it.
        val checkNoAdTrial = VipStateUtil.checkNoAdTrial(activity)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkNoAdTrial=$checkNoAdTrial")
        if (checkNoAdTrial) {
            //显示试用时间
            val noadTrialEndTimeLong = SpM.getLong(activity, "alipay",
                "no_ad_day_endTime", 0L)
            val noadTrialEndTime = noadTrialEndTimeLong.toString()
            // The no-ad label and the trial title are joined into one prefix before the coloured
            // date.
            val vipTitleHtml = activity.getString(R.string.no_ad_vip) +
                    activity.getString(R.string.try_use_endtime_title)
            mTvNoAdTime.visibility = View.VISIBLE
            mTvNoAdTime.text = Html.fromHtml(
                "$vipTitleHtml <font color='#6542dd'>${PU.getDateTime(noadTrialEndTime)}</font>")
            mTvNoAdTime.setTextColor(activity.resources.getColor(R.color.color_999999))
        }
    }

    /**
     * 展示会员状态
     */
    fun showVipTimeStyled(activity: Context, mVip: Int, endTime: String, ad_end_time: String,
        mTvTime: TextView, mTvNoAdTime: TextView) {
        Log.d("PayMoreUtil", "dealVipTimeShow: activity = $activity vip = $mVip, endTime = $endTime, ad_end_time = $ad_end_time")
        // Colour and background depend on whether the host is PayMoreCountsActivity: orange on the
        // pay-count screen, white on the other one.
        mTvTime.setTextColor(activity.resources.getColor(
            if (activity is PayMoreCountsActivity) R.color.color_F38F19
                                else R.color.color_ffffff))
        mTvTime.setBackgroundResource(if (activity is PayMoreCountsActivity) R.drawable.bg_vip_time_in_pay
                                            else com.android.app.resource.R.drawable.bg_vip_time_in_user)
        // 8dp horizontal and 2dp vertical padding with 10sp text form the pill; the else branch
        // below undoes all of it for the pay prompt.
        val horizontalPadding = ScreenUtil.dp2px(activity, 8f)
        val verticalPadding = ScreenUtil.dp2px(activity, 2f)
        mTvTime.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        mTvTime.textSize = 10f
        mTvTime.visibility = View.VISIBLE
        mTvNoAdTime.visibility = View.GONE
        when {
            mVip == 4 -> {
                //过期时间
                if (!TextUtils.isEmpty(endTime)) {
                    val endTimeHtml = activity.getString(R.string.vip_end_time)
                    val dateString = String.format(endTimeHtml, PU.getDateTime(endTime))
                    mTvTime.text = "$dateString\t${activity.getString(R.string.has_due_time)}"
                } else {
                    mTvTime.visibility = View.GONE
                }
                //过期时间
                if (!TextUtils.isEmpty(ad_end_time)) {
                    val endTimeHtml = activity.getString(R.string.no_ad_end_time)
                    val dateString = String.format(endTimeHtml, PU.getDateTime(ad_end_time))
                    mTvNoAdTime.text = "$dateString\t${activity.getString(R.string.has_due_time)}"
                    mTvNoAdTime.visibility = View.VISIBLE
                } else {
                    mTvNoAdTime.visibility = View.GONE
                }
                refreshFreeTrialTime(activity, mTvTime)
                refreshNoAdTrialTime(activity, mTvNoAdTime)
            }

            mVip > 1 -> {
                val isNoAdTime = (!TextUtils.isEmpty(ad_end_time) && !"null".equals(ad_end_time, ignoreCase = true))
                val isVipTime = (TextUtils.isEmpty(endTime) || "null".equals(endTime, ignoreCase = true))
                val checkFreeTry = PU.checkFreePay(activity)

                if (isNoAdTime) {
                    VipStateUtil.updateNoAdEndTime(activity, ad_end_time)
                    // The same comparison as in showVipTime, so both strings must parse as Long
                    // once endTime is present.
                    if (isVipTime || ad_end_time.toLong() > endTime.toLong()) {
                        //关闭广告时间
                        val noadEndTimeHtml = activity.getString(R.string.no_ad_end_time)
                        val dateString = String.format(noadEndTimeHtml, PU.getDateTime(ad_end_time))
                        mTvNoAdTime.text = dateString
                        mTvNoAdTime.visibility = View.VISIBLE
                        // This reduces to no trial and either no VIP end time or mVip 5; unlike
                        // showVipTime there is no divider or badge to adjust.
                        if (((isVipTime && !checkFreeTry) || mVip == 5) && !checkFreeTry) {
                            mTvTime.visibility = View.GONE
                        }
                    }
                }

                // The same gate as in showVipTime: a VIP end time with mVip 2 or 3, or an active
                // free trial.
                if ((!isVipTime && mVip < 4) || checkFreeTry) {
                    val finalEndTime = if (isVipTime && checkFreeTry) {
                        "0"
                    } else {
                        endTime
                    }
                    //免费试用时显示试用时间
                    val endTime = if (checkFreeTry) {
                        val freeOneTrialEndTime = SpM.getLong(activity, "alipay",
                            if (TrialKeyConfig.isFreeOneTrial()) "free_one_trial_endTime" else "trial_endTime", 0L)
                        // Strict less-than here, unlike showVipTime; equal values still display
                        // the same number. The title is always vip_end_time, so a trial changes
                        // only the date.
                        val isFreeOneTrial = finalEndTime.toLong() < freeOneTrialEndTime
                        val displayEndTime = if (isFreeOneTrial) {
                            freeOneTrialEndTime
                        } else finalEndTime.toLong()

                        displayEndTime.toString()
                    } else finalEndTime

                    //默认显示过期时间
                    val endTimeHtml = activity.getString(R.string.vip_end_time)
                    val dateString = String.format(endTimeHtml, PU.getDateTime(endTime))
                    mTvTime.text = dateString
                }
            }
            else -> {
                // Restores plain text styling for the pay prompt: no background, 12sp, no padding,
                // and grey on the pay-count screen.
                if (!VipStateUtil.isVipUser(activity) && !VipStateUtil.isNoAdUser(activity)) {
                    mTvTime.setText(R.string.pay_adv)
                    mTvTime.setTextColor(activity.resources.getColor(
                        if (activity is PayMoreCountsActivity) R.color.color_999999
                        else R.color.circle_bg))
                    mTvTime.setBackgroundResource(0)
                    mTvTime.textSize = 12f
                    mTvTime.setPadding(0, 0, 0, 0)
                }
                refreshFreeTrialTime(activity, mTvTime)
                refreshNoAdTrialTime(activity, mTvNoAdTime)
            }
        }
    }

    /**
     * 处理免费试用状态
     */
    fun refreshFreeTrialTime(context: Context, mTvTime: TextView) {
        // When a trial is active, this overwrites the text and forces the line visible. Colour and
        // background are left as the caller styled them.
        val checkFreeTry = PU.checkFreePay(context)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreeTry")
        if (checkFreeTry) {
            //显示试用时间
            val freeOneTrialEndTime = SpM.getLong(context, "alipay",
                if (TrialKeyConfig.isFreeOneTrial()) "free_one_trial_endTime" else "trial_endTime", 0L).toString()
            val endTimeHtml = context.getString(R.string.vip_end_time)
            val dateString = String.format(endTimeHtml, PU.getDateTime(freeOneTrialEndTime))
            mTvTime.text = dateString
            mTvTime.visibility = View.VISIBLE
        }
    }

    /**
     * 处理免广试用状态
     */
    private fun refreshNoAdTrialTime(activity: Context, mTvNoAdTime: TextView) {
        // Makes the no-ad line visible with the stored trial end only when a no-ad trial is
        // active; otherwise it changes nothing.
        val checkNoAdTrial = VipStateUtil.checkNoAdTrial(activity)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkNoAdTrial=$checkNoAdTrial")
        if (checkNoAdTrial) {
            //显示试用时间
            val noadTrialEndTimeLong = SpM.getLong(activity, "alipay",
                "no_ad_day_endTime", 0L)
            val noadTrialEndTime = noadTrialEndTimeLong.toString()
            mTvNoAdTime.visibility = View.VISIBLE
            val noadEndTimeHtml = activity.getString(R.string.no_ad_end_time)
            val dateString = String.format(noadEndTimeHtml, PU.getDateTime(noadTrialEndTime))
            mTvNoAdTime.text = dateString
        }
    }
}
