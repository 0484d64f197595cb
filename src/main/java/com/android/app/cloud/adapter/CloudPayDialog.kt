/*
 * Shows a bottom-sheet dialog for buying a cloud-phone subscription, then starts the payment and
 * reports its result. show() stores the caller's ids from a JSON payload and fetches the price
 * list. On a good response it builds the dialog on the UI thread, preselects the first option and
 * logs an exposure event. Tapping an option updates the selection and the price views. The pay
 * button copies the chosen option into selectedOption and orderId, sends the order to PayManager,
 * and maps the returned status string to a toast, a BI report and a PayResultCallback call.
 */
package com.android.app.cloud.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.data.CloudProduct.CloudOrderInfo
import com.android.app.cloud.data.DateFormatter
import com.melletro.muter.abi.UserPrefs as LoginManager
import com.melletro.muter.abi.ToastHelper
import com.melletro.muter.GameUtil
import com.melletro.muter.R
import com.melletro.muter.abi.LoadingDialog
import com.melletro.muter.abi.PayManager
import com.melletro.muter.abi.ToastUtil
import com.melletro.muter.abi.WebActivity
import com.melletro.muter.common.SpM
import com.melletro.muter.info.PhoneInfoUser
import com.melletro.muter.util.LogUtil
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.pay.PayCallBackImpl
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.TaskRunner
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Holds its state between calls, so show() must succeed and build the dialog before any selection,
 * price or pay method runs; those methods rely on lateinit fields that only buildDialog and a
 * non-empty price list set.
 */
class CloudPayDialog(private val activity: Activity) {
    private val logTag = "CloudPayManager"
    private val dialogName = "云手机付费弹窗"

    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var optionAdapter: SubscriptionAdapter
    private lateinit var subscriptionOptions: List<CloudOrderInfo>

    /**
     * Read from the payload's "uid" key, but shown to the user and sent as "spaceId" plus one. For
     * example, uid 2 is labelled and paid for as cloud phone 3.
     */
    private var userId: Int = 0;
    private var spaceId: Int = 0;
    private var rid: Int = 0;
    /**
     * A value above zero shows the end date in the dialog and makes the order title use the
     * renewal suffix instead of the order suffix.
     */
    private var endTime: Int = 0;
    private var serverTime: Int = 0;
    /**
     * Copied from the chosen option in onPayClick; goPay and reportPayResult read this field
     * rather than the option, so both rely on onPayClick having run first.
     */
    private var orderId: Int = 0;
    private var title: String? = null
    private lateinit var payButton: Button
    private var oldPriceText: TextView? = null
    private var priceText: TextView? = null
    private var protocolText: TextView? = null
    private var selectedOption: CloudOrderInfo? = null
    private var cloudPaySuccess: Boolean = false
    private var resultCallback: PayResultCallback? = null

    fun getDialogName(): String = dialogName

    /**
     * Each call overwrites the stored ids, title and callback. A missing JSON key reads as 0 or an
     * empty string, and an empty title falls back to the default.
     */
    fun show(jsonData: JSONObject, callback: PayResultCallback) {
        LogUtil.d(logTag, "show: " + jsonData)

        resultCallback = callback
        spaceId = jsonData.optInt("spaceId")
        userId = jsonData.optInt("uid");
        rid = jsonData.optInt("c_rid");
        endTime = jsonData.optInt("endTime");
        serverTime = jsonData.optInt("serverTime");
        title = jsonData.optString("cloudPayTilte");
        if(TextUtils.isEmpty(title)) {
            title = "订购"
        }

        val loadingDialog = LoadingDialog.getInstance().apply {
            setContext(activity)
            show(R.string.dialog_loading)
        }

        try {
            // The response is accepted only when "code" is 1 and "data" is a non-empty array.
            // Every other case ends in onFailed, which toasts the reason and never calls
            // resultCallback.
            OkNetUtil.getInstance().request(CommonData.CLOUD_PRICE_LIST, "", object : OkNetUtil.Callback {
                override fun onSuccess(response: String) {
                    LogUtil.d(logTag, "onSuccess: " + response);
                    // The loading dialog is dismissed through TaskRunner so this works whatever
                    // thread the network callback arrives on.
                    TaskRunner.runOnUiThread({
                        loadingDialog.dismiss()
                    })
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            val jsonObject = JSONObject(response);
                            val code = jsonObject.optInt("code")
                            if (code == 1) {
                                val bodyData = jsonObject.optJSONArray("data")
                                if (bodyData != null && bodyData.length() > 0) {
                                    // Gson needs the TypeToken to keep the List element type; a
                                    // plain List class would give generic maps instead of
                                    // CloudOrderInfo objects.
                                    val productList = Gson().fromJson<List<CloudOrderInfo>>(
                                        bodyData.toString(),
                                        object : TypeToken<List<CloudOrderInfo>>() {}.type
                                    )
                                    LogUtil.d(logTag, "onSuccess: productList = " + productList?.size)
                                    if (null != productList && productList.size > 0) {
                                        subscriptionOptions = productList
                                        // Preselecting the first entry means updatePriceViews and
                                        // onPayClick always find a selection when the dialog first
                                        // opens.
                                        subscriptionOptions[0].selected = true
                                        TaskRunner.runOnUiThread({
                                            buildDialog();
                                            //弹窗曝光点
                                            BiReport.create().putKey(
                                                "da_activity",
                                                getPageName()
                                            )
                                                .putKey(
                                                    "da_dialog",
                                                    getPageName() + "-" + getDialogName()
                                                )
                                                .putKey(
                                                    "da_uid",
                                                    userId
                                                ).putKey(
                                                    "da_pkg",
                                                    "com.tencent.mm"
                                                )
                                                .apply("da_dialog_exposure");
                                            bottomSheetDialog.show();
                                        })
                                    } else {
                                        // The throw is caught by the surrounding catch, so an
                                        // empty parsed list reaches onFailed with the exception
                                        // message, like a parse error does.
                                        throw IllegalStateException("productList is empty")
                                    }
                                } else {
                                    onFailed("data is empty")
                                }
                            } else {
                                onFailed("error coce => " + code)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(logTag, "onSuccess: has exception = " + e.message);
                            onFailed("onsuccess => " + e.message)
                        }
                    } else {
                        onFailed("response is empty")
                    }
                }

                override fun onFailed(info: String) {
                    Log.d(logTag, "onFailed: " + info);
                    TaskRunner.runOnUiThread({
                        loadingDialog.dismiss()
                    })
                    showToast(info)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, "onCreate: has exception = " + e.message);
            showToast("服务器异常，请稍后再试")
        }
    }

    private fun showToast(message: String) {
        ToastUtil.show(
            activity,
            message
        )
    }

    /**
     * Must run on the UI thread after subscriptionOptions is set, because it creates the views,
     * the adapter and the dialog that the later methods use.
     */
    private fun buildDialog() {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.c5, null)

        bottomSheetDialog = BottomSheetDialog(activity, R.style.PayDialogStyle)
        bottomSheetDialog.setContentView(view);

        val tvTitle = view.findViewById<TextView>(R.id.tv_my_cloud_phone_order)
        // Shows the title followed by the one-based phone number, the same userId + 1 that goPay
        // sends.
        tvTitle.text = "" + title + "云手机" + (userId + 1)

        protocolText = view.findViewById(R.id.user_protocol)
        setupProtocolText()
        // LinkMovementMethod is what passes touches to the ClickableSpan set up in
        // setupProtocolText; without it the link text does not respond.
        protocolText?.movementMethod = LinkMovementMethod.getInstance()

        // 初始化RecyclerView
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_subscription_options)

        // 设置布局管理器
        recyclerView.layoutManager = LinearLayoutManager(activity)
        payButton = view.findViewById(R.id.btn_pay)
        oldPriceText = view.findViewById(R.id.tv_old_price)
        // Strikes through the old price so it reads as the price before the current one.
        oldPriceText!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        priceText = view.findViewById(R.id.tv_price)
        val tvEndTime = view.findViewById<TextView>(R.id.tv_end_time);
        val tvEndTimePre = view.findViewById<TextView>(R.id.tv_end_time_pre);
        // An endTime of 0 or less hides both the date and its label, so no placeholder date is
        // shown.
        if (endTime > 0) {
            tvEndTime.visibility = View.VISIBLE;
            tvEndTimePre.visibility = View.VISIBLE;
            tvEndTime.text = DateFormatter.format(endTime, "yyyy-MM-dd");
        } else {
            tvEndTime.visibility = View.GONE;
            tvEndTimePre.visibility = View.GONE;
        }

        // 初始化适配器
        optionAdapter = SubscriptionAdapter(subscriptionOptions, { selectOption(it) })
        // 设置适配器到RecyclerView
        recyclerView.adapter = optionAdapter
        view.findViewById<View>(R.id.iv_close).setOnClickListener(View.OnClickListener {
            dismissDialog();
        });
        payButton.setOnClickListener(View.OnClickListener() {
            onPayClick();
        });
        // 初始化价格显示
        updatePriceViews()
    }

    private fun dismissDialog() {
        bottomSheetDialog.dismiss()
    }

    private fun onPayClick() {
        // Returns quietly if no option is flagged as selected. Otherwise it records the option and
        // its orderId in fields, which goPay and reportPayResult then read.
        val selectedOption = subscriptionOptions.find { it.selected } ?: return
        this.selectedOption = selectedOption
        orderId = selectedOption.orderId;
        goPay()
    }

    /**
     * If the link text does not occur in the protocol string, indexOf gives -1 and the whole
     * string is shown as plain text with no link.
     */
    private fun setupProtocolText() {
        val protocolStr = activity.getString(R.string.cloud_pay_user_protocol)

        val spannableString = SpannableString(protocolStr)
        val clickableTxt = activity.getString(R.string.user_protocol)
        // 查找需要点击的文本位置
        val indexStart = protocolStr.indexOf(clickableTxt)

        if (indexStart != -1) {
            // 设置点击事件
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(activity, WebActivity::class.java).apply {
                        putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA)
                        // The activity is started from a click callback, and the intent carries
                        // the new-task flag along with the page URL.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    // 在 ClickableSpan 中添加下面两行代码可以消除点击后的背景色
                    if (widget is TextView) {
                        widget.highlightColor =
                            (activity.resources.getColor(android.R.color.transparent))
                    }
                }

                // Setting only the color, without calling super, keeps the span from drawing in
                // the default link color and underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = activity.resources.getColor(R.color.color_222222)
                }
            }, indexStart, indexStart + clickableTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        protocolText?.text = spannableString
    }

    /**
     * Checks the network first and gives up with a toast when it is offline. The order is built
     * only from the fields set by onPayClick.
     */
    private fun goPay() {
        Log.d(logTag, "goPay: " + selectedOption);
        if (!PhoneInfoUser.isNetworkAvailable(activity)) {
            showToast(
                ResourceUtil.getString(
                    activity,
                    R.string.umcsdk_network_error
                )
            )
            return;
        }
        val orderInfo = selectedOption ?: return
        var strategyGroup = PayHelper.getDiscountStrategyGroup(activity);
        val biReport = BiReport.create().putKey("da_activity", getPageName())
            .putKey("da_order_name", orderInfo.orderName)
            .putKey(
                "da_order_id", orderId
            ).putKey(
                "da_vip_type",
                "云手机会员"
            ).putKey(
                "da_order_price",
                orderInfo.orderCurrentPrice.toFloat()
            ).putKey(
                "da_order_pay_price",
                orderInfo.orderCurrentPrice.toFloat()
            ).putKey(
                "da_pay_type_id",
                1
            ).putKey(
                "da_pay_type_name",
                "支付宝"
            ).putKey(
                "da_ticket_is_use",
                "否"
            ).putKey(
                "da_ticket_id",
                ""
            ).putKey(
                "da_use_discount_strategy",
                "否"
            ).putKey(
                "da_uid",
                userId
            ).putKey(
                "da_discount_strategy_group",
                strategyGroup
            ).putKey(
                "da_uid",
                userId
            )
        // The JSON is taken before "da_view" is added, so the copy sent with the payment has every
        // order key but not the click-only view key.
        val payBiJson: String = biReport.jsonObject.toString()
        biReport.putKey("da_view", "" + getPageName() + "-立即购买")
            .apply("da_click")
        val paramsMap = HashMap<String, Any>()
        paramsMap.put("orderType", orderInfo.orderType);
        paramsMap.put("orderId", orderId);
        // The server gets the same one-based number that the title shows, not the spaceId read in
        // show().
        paramsMap.put("spaceId", userId + 1);
        paramsMap.put("cloud", 1);
        paramsMap.put("flag", "cloud");
        paramsMap.put("money", orderInfo.orderCurrentPrice);
        // The title is cloud phone plus the number plus a suffix. For userId 0 with endTime 0, it
        // is phone 1 with the order suffix.
        paramsMap.put("title", "云手机" + (userId + 1) + if(endTime > 0) "续费" else "订购");
        paramsMap.put("payBiJson", payBiJson);

        LogUtil.d(logTag, "goPay: " + paramsMap)
        PayManager.getInstance().pay(activity, paramsMap, object: PayCallBackImpl() {
            override fun onPayFinish(type: Int, result: String?, any: Any?, payId: String?) {
                LogUtil.d(
                    logTag,
                    "onPayFinish: " + type + ", result = " + result + ", object = " + any + ", payId = " + payId
                );
                // The sheet is closed on every payment callback, before the result is checked.
                bottomSheetDialog.dismiss();
                // An empty or null result only logs an error, so the caller's PayResultCallback is
                // never invoked in that case.
                if (!TextUtils.isEmpty(result)) {
                    // handlePayResult touches toasts, preferences and launches, so it is posted to
                    // the UI thread.
                    TaskRunner.runOnUiThread({
                        handlePayResult(result!!)
                    })
                } else {
                    Log.e(logTag, "onPayFinish: empty result");
                }
            }

            // The integer-result overload only logs; the result handling is driven only by the
            // string overload.
            override fun onPayFinish(type: Int, result: Int, payId: String) {
                Log.d(logTag, "onPayFinish: " + type + ", result = " + result + ", payId = " + payId);
            }
        })
    }

    /**
     * Reports the BI result first, so every outcome is logged before any branch runs. "9000"
     * counts as success, "6001" gets the not-completed message, and any other string counts as
     * failure.
     */
    private fun handlePayResult(payState: String) {
        reportPayResult(payState)
        //支付成功
        if (TextUtils.equals(payState, "9000")) {
            //当前激活用户为空，说明是未登录状态支付
            if (!LoginManager.getInstance().isLoggedIn(activity)) {
                //未登录状态支付，先保存支付记录，即设置预支付状态
                SpM.putBoolean(
                    activity,
                    "pay_pre_use_file",
                    "user_pay_success_cloud",
                    true
                )
                SpM.putLong(
                    activity, "pay_pre_use_file",
                    "user_pay_success_time",
                    System.currentTimeMillis()
                )
                val params: MutableMap<String, Any> =
                    HashMap()
                params["payPreToLogin"] = true
                GameUtil.launch(
                    activity,
                    params
                )
                cloudPaySuccess = true
            }
            // Success is reported to the caller whether or not a login was required.
            ToastHelper.show(activity, "支付成功")
            resultCallback?.onSuccess2()
        } else {
            if (TextUtils.equals(payState, "6001")) {
                ToastHelper.show(activity, "支付未完成")
                resultCallback?.onFailed2("支付未完成")
            } else {
                ToastHelper.show(activity, "支付失败")
                resultCallback?.onFailed2("支付失败")
            }
        }
    }

    /**
     * Clears every flag and sets only the options that equal the tapped one; if several entries
     * compare equal, all of them end up selected and updatePriceViews uses the first.
     */
    private fun selectOption(cloudOrderInfo: CloudOrderInfo) {
        subscriptionOptions.forEach { option ->
            option.selected = option == cloudOrderInfo
        }
        // A full refresh is needed because the flag of the previously selected row changes too,
        // not just the tapped one.
        optionAdapter.notifyDataSetChanged()
        updatePriceViews()
    }


    /**
     * Does nothing when no option is selected; otherwise it fills the old price, the current price
     * and the button label from the first selected option.
     */
    private fun updatePriceViews() {
        val selectedOption = subscriptionOptions.find { it.selected } ?: return
        oldPriceText?.text = activity.getString(R.string.old_price)
        oldPriceText?.append(selectedOption.orderOldPrice)

        val value = (activity.getString(R.string.pay_sum) +
                activity.getString(R.string.monetary_unit_yuan) +
                selectedOption.orderCurrentPrice)
        val spannableString = SpannableString(value)
        // The color starts at character index 3 and runs to the end of the combined string. The
        // first three characters of the pay_sum prefix therefore keep the default color.
        spannableString.setSpan(
            ForegroundColorSpan(activity.resources.getColor(R.color.color_ff5f53)),
            3,
            value.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        priceText?.text = spannableString

        // A tab separates the confirm text from the phone label, which uses the same one-based
        // number as the title.
        val text =
            activity.getString(R.string.sure_for_pay) + "\t" + activity.getString(R.string.cloud_phone) + (userId + 1)
        payButton.text = text
    }

    private fun reportPayResult(payState: String) {
        Log.d(logTag, "reportPayResultToBI: " + payState)
        // Nothing is reported if pay was never started from onPayClick, since selectedOption would
        // still be null.
        val orderInfo = selectedOption ?: return
        // Any exception while building or sending the report is printed and swallowed, so
        // handlePayResult always goes on to its toast and callback.
        try {
            BiReport.create().putKey("da_activity", this.getPageName())
                .putKey("da_order_name", orderInfo.orderName)
                .putKey(
                    "da_order_id", orderId
                ).putKey(
                    "da_vip_type",
                    "云手机会员"
                ).putKey(
                    "da_order_price",
                    orderInfo.orderCurrentPrice.toFloat()
                ).putKey(
                    "da_order_pay_price",
                    orderInfo.orderCurrentPrice.toFloat()
                ).putKey(
                    "da_pay_type_id",
                    1
                ).putKey(
                    "da_pay_type_name",
                    "支付宝"
                ).putKey(
                    "da_is_success",
                    if (TextUtils.equals(payState, "9000")) "da_success" else "da_fail"
                ).putKey(
                    "da_result_status_value", payState
                )
                .putKey(
                    "da_ticket_is_use",
                    "否"
                ).putKey(
                    "da_ticket_id",
                    ""
                ).putKey(
                    "da_use_discount_strategy",
                    "否"
                ).putKey(
                    "da_uid",
                    userId
                )
                .apply("da_pay_result")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used as the BI activity name, and joined with the dialog name to label the exposure event.
     * It reflects the title stored by the most recent show().
     */
    fun getPageName(): String {
        return "云手机" + title
    }

    /**
     * onSuccess2 is called only when the payment status string is "9000", and onFailed2 for every
     * other non-empty status. Neither is called when loading the price list fails or the payment
     * returns an empty result.
     */
    interface PayResultCallback {
        fun onSuccess2()
        fun onFailed2(errorMessage: String?)
    }
}
