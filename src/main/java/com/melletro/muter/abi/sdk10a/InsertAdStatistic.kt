/*
 * Turns each numbered interstitial ad action code, together with its parameter map, into BI
 * reports, a 178 business event and, when a layout is present, a 181 event. postStatistic is
 * synchronized on the instance and keeps per-instance state: the load count, whether the
 * platform-fill report was already sent, how many clicks were reported, whether the exposure
 * callback arrived, and one pending show-fail timer. Show code 1004 starts a two-second timer and
 * exposure code 1006 cancels it, so a 1006 arriving more than two seconds later follows a
 * show-callback-failure report. The companion functions start from createReport and send reports
 * built from an AdBaseBean for the remove-ads entry, dismissals and deeplink exits.
 */
package com.melletro.muter.abi.sdk10a

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AdToPayUtil
import com.android.app.content.avds.bean.AdBaseBean
import com.android.app.content.avds.launch.StartModeUtil
import com.android.app.content.avds.record.AdIdUtil
import com.android.app.content.avds.stat.AdStatHelper
import com.android.app.content.avds.test.AdTestLog
import com.melletro.muter.abi.AppStateMonitor
import com.melletro.muter.abi.BiEventBuilder
import com.melletro.muter.abi.DebugTip
import com.melletro.muter.ui.MJBManager
import com.melletro.muter.util.LogUtil
import com.melletro.muter.uuu.ATFU
import com.melletro.muter.uuu.info.DAI
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.AdClickUtil
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.TaskRunner

/**
 * 插屏广告的打点上报
 */
class InsertAdStatistic {
    /**
     * Incremented on every request code 1000 and only logged. It is never reset, so a reused
     * instance keeps counting across every ad it reports.
     */
    private var loadCount = 0
    /**
     * Makes the platform-fill report go out only on the first code 1001 per instance. Later 1001
     * calls still send the optional id-fill report and the 178 event.
     */
    private var hasLoadedAd = false // 广告平台填充时需上报事件的标志
    /**
     * Set true by exposure code 1006 and read by the show-fail timer. Once true it stays true for
     * this instance, so any later timer finds it set and sends no failure report.
     */
    var isShowCallbackReceived = false
        private set

    /**
     * The id goes into the show (1004), exposure (1006), self-render (1008) and click (1005)
     * reports as da_ad_unique_id. If this is not called before those codes, those reports carry
     * null.
     */
    fun setUniqueId(uniqueId: String?) {
        this.uniqueId = uniqueId
    }

    /**
     * At most one timer is pending per instance. startShowFailTimer cancels the previous one
     * before replacing it, and code 1006 cancels the current one.
     */
    private var showFailTimer: CountDownTimer? = null
    private var uniqueId: String? = null
    /**
     * Counts reported clicks. Once it reaches maxClickCount, code 1005 returns before the click
     * report, the test log record and the 178 event.
     */
    private var clickCount = 0
    private val TAG = "StatisticForInsertAd"
    /**
     * Exposes TAG so the timer callback in startShowFailTimer can log through the instance it
     * receives.
     */
    val tag: String
        get() = TAG
    /**
     * With a limit of 1, only the first click per instance is reported. A later 1005 only reaches
     * the platform-131 pay call and then returns.
     */
    private val maxClickCount = 1

    /**
     * 将带有时机的打点信息上报给服务端
     *
     * @param context  Context
     * @param action   时机标志
     * @param map      其它的打点参数
     * @param ty       广告位标志
     * @param realTime 是否实时上报
     */
    @Synchronized
    fun postStatistic( //将带有时机的打点信息上报给服务端
        context: Context, action: Int, map: Map<String, Any?>,
        ty: Int,
        realTime: Boolean
    ) {
        // @Synchronized serializes calls on this instance, so the counters and flags change one
        // call at a time. The flow is: read the fields, pick the price, build the request JSON and
        // events, branch on action, record to the test log, then log and send the 178 event.
        LogUtil.debug(
            TAG, "postStatistic: action = " + action + ", "
                    + map + ", position = " + ty + ", thread-name:"
                    + Thread.currentThread().name
        )

        // adPlat must be present and numeric. A missing key stringifies to the text null, and
        // parseInt then throws NumberFormatException, which nothing here catches. A missing adId
        // or tag becomes the text null.
        val adPlat = Integer.parseInt(map["adPlat"].toString())
        val adId = map["adId"].toString()
        val tag = map["tag"].toString()
        val factory = map["factory"]
        val layout = map["layout"]
        // The safe cast gives null for a missing value or any value that is not a String.
        val displaySource = map["da_ad_display_source"] as? String
        // A missing or null da_ad_from becomes an empty label; any other value is stringified.
        val adFrom = if (map["da_ad_from"] == null) "" else map["da_ad_from"].toString()
        // price_type must be an Int or absent, or the cast throws ClassCastException. Only 1 is
        // labelled 竞价 in the reports; any other value, null included, is labelled 固价.
        val priceType = map["price_type"] as Int?
        var price = "0"
        // 填充、展示、点击、曝光、自渲染曝光时取价格
        if (action == 1001 || action == 1008 || action == 1004 || action == 1005 || action == 1006) {
            // Later keys override earlier ones, so price_param wins over price, and price wins
            // over win_price. Example: win_price 50 with price 80 gives "80", and adding
            // price_param 90 gives "90". For any other action code, price stays "0".
            if (map.containsKey("win_price")) {
                price = map["win_price"].toString()
                LogUtil.debug(TAG, "postStatistic: winPrice = $price")
            }
            if (map.containsKey("price")) {
                price = map["price"].toString()
                LogUtil.debug(TAG, "postStatistic: price = $price")
            }
            if (map.containsKey("price_param")) {
                price = map["price_param"].toString()
                LogUtil.debug(TAG, "postStatistic: price_p = $price")
            }
            LogUtil.debug(TAG, "show postStatistic: price = $price")
        }
        // parseAdInt returns -1 for a missing or non-numeric factory, and -1 keeps factory out of
        // the request JSON below.
        val factoryInt: Int = parseAdInt(factory)
        // layout must be an Int when present. -1 means no layout, which leaves the 181 parameters
        // empty and stops that event from being sent.
        val layoutId: Int = if (layout != null) layout as Int else -1
        //新增落地页相关上报数据
        val loopIndex = map["da_loop_index"] as Int? ?: 1
        val installDay = map["install_day"] as Int? ?: 0
        // Base JSON for the 178 event. factory is added just below, and branch 1001 may add
        // bidding_price and branch 1004 win_price. It is built only after the switch.
        val requestBuilder =
            JsonBuilder.getInstance().create().put("apkVer", DAI.getApkVersion(context))
                .put("adId", adId).put("action", action)
                .put("tag", tag).put("ty", AdStatHelper.getStrategyType("insert_$ty"))
        // Filled only when a layout exists. It must be filled before eventLcdAf is created,
        // because that builder takes jpushParamBuilder.build() when it is constructed.
        val jpushParamBuilder = JsonBuilder.getInstance().create()
        if (layoutId != -1) {
            jpushParamBuilder.put("adId", adId).put("action", action).put("layout", layoutId)
        }
        if (factoryInt >= 0) {
            requestBuilder.put("factory", factoryInt)
        }

        // Event 178 is created on every call and sent at the end, unless the click limit returns
        // early. Its params are set only after the switch.
        val eventBusiness = BiEventBuilder.getInstance().create().setEventId(178).setAdPlat(adPlat)
            .setPosition(ty)
        // Event 181 uses position ty + 10, so ty 2 gives 12. It is sent only from codes 1004,
        // 1005, 1006 and 1008, and only when layoutId is not -1.
        val eventLcdAf = BiEventBuilder.getInstance().create()
            .setEventId(181).setAdPlat(adPlat).setPosition(
                ty + 10
            ).setParams(jpushParamBuilder.build())

        // actionStr only feeds the log line. actionIndex is the test-log slot; it stays -1 for
        // 1008 and for unknown codes, which skips the AdTestLog record.
        var actionStr: String? = null
        var actionIndex = -1
        when (action) {
            1000 -> {
                loadCount++
                Log.d(TAG, "postStatistic: loadCount = $loadCount , $this")
                actionStr = "请求"
                actionIndex = 0
                // The id-level request report, keyed da_id_pull_status, is sent only while
                // MJBManager.isEnabled() is true. The 178 event is sent either way.
                if (MJBManager.isEnabled()) {
                    BiReport.obtain()
                        .putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                        .putKey("da_ad_type_new", AdStatHelper.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                        )
                        .putKey("da_id_pull_status", "广告位id请求")
                        .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_tag", tag)
                        .putKey("da_install_day", installDay)
                        .putKey(
                            "da_id_price_type",
                            if (priceType == 1) "竞价" else "固价"
                        )
                        .putKey("da_strategy_type", AdStatHelper.getStrategyType("insert_$ty"))
                        .apply("da_ad_event_show")
                }
            }

            1001 -> {
                LogUtil.debug(TAG, "postStatistic: hasLoadedAd = " + hasLoadedAd + " ===> " + this)
                if (!hasLoadedAd) { // 广告平台填充时的上报
                    hasLoadedAd = true
                    BiReport.obtain()
                        .putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                        .putKey("da_ad_type_new", AdStatHelper.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                        )
                        .putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", AdStatHelper.getStrategyType("insert_$ty"))
                        .apply("da_ad_event_show")
                }
                // The id-level fill report is sent on every 1001 while enabled, unlike the
                // once-per-instance platform-fill report above.
                if (MJBManager.isEnabled()) {
                    BiReport.obtain()
                        .putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                        .putKey("da_ad_type_new", AdStatHelper.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                        )
                        .putKey("da_id_pull_status", "广告位id填充")
                        .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_tag", tag)
                        .putKey(
                            "da_id_price_type",
                            if (priceType == 1) "竞价" else "固价"
                        )
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", AdStatHelper.getStrategyType("insert_$ty"))
                        .apply("da_ad_event_show")
                }
                actionStr = "请求成功"
                actionIndex = 1
                val priceValue = map["price"]
                val priceParamValue = map["price_param"]
                // bidding_price is added only when price_param is missing or unparsable (-1) and
                // price parses to zero or more. Example: price 120 with no price_param adds 120,
                // while price 120 with price_param 5 adds nothing.
                val biddingPrice: Int = parseAdInt(priceValue)
                val priceParam: Int = parseAdInt(priceParamValue)
                if (priceParam == -1 && biddingPrice >= 0) {
                    requestBuilder.put("bidding_price", biddingPrice)
                }
            }

            1002 -> {
                // The failure report needs both a true AdStatHelper.isReportLoadFail for this
                // platform and an errorCode key. The action label and the 178 event are set in
                // every case.
                if (AdStatHelper.isReportLoadFail(context, adPlat) && map.containsKey("errorCode")) {
                    try {
                        // A null value stringifies to the text null, so the empty check stops only
                        // an empty code. Any exception here is printed and swallowed, so the 178
                        // event still goes out.
                        val errorCode = map["errorCode"].toString()
                        val errorMsg = map["errorMsg"].toString()
                        if (!TextUtils.isEmpty(errorCode)) { // 请求广告失败
                            BiReport.obtain()
                                .putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                                .putKey("da_ad_type_new", AdStatHelper.getAdTypeName(2))
                                .putKey(
                                    "da_ad_start_mode",
                                    if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                                )
                                .putKey("da_ad_pull_status", "广告平台拉取失败")
                                .putKey("da_ad_plat", adPlat)
                                .putKey("da_ad_id", adId)
                                .putKey("da_tag", tag)
                                .putKey("da_ad_from", adFrom)
                                .putKey("da_install_day", installDay)
                                .putKey("da_strategy_type", AdStatHelper.getStrategyType("insert_$ty"))
                                .putKey("da_ad_load_error_code", errorCode)
                                .putKey("da_ad_load_error_msg", errorMsg)
                                .apply("da_ad_event_show")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                actionStr = "请求失败"
                actionIndex = 2
            }

            1003 -> {
                actionStr = "请求超时"
                actionIndex = 3
            }

            1004 -> {
                // A show is uploaded as action 3; the click branch uses 4 for the same call.
                AdStatisticUtil.uploadInsertAction(
                    context,
                    AdStatisticUtil.getAdPosition(ty),
                    tag,
                    3
                )
                actionStr = "展示"
                actionIndex = 4
                LogUtil.debug(TAG, "postStatistic: 展示时：adLoadCount = $loadCount")
                val statusType = AdStatHelper.getStrategyType("insert_$ty")
                // The on-screen tip with platform, id, tag, strategy type and price appears only
                // in debug mode.
                val isDebug = ATFU.checkIsDebugMode(context)
                if (isDebug) {
                    DebugTip.show(
                        context,
                        "插屏-平台:$adPlat, Id:$adId, tag:$tag, $statusType  , price:$price"
                    )
                }
                AdIdUtil.record(context, adPlat.toString(), adId)
                // This report is built once and kept. After apply it is handed to the show-fail
                // timer, which edits the same object and applies it again.
                val showReport: BiReport =
                    BiReport.obtain().putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                        .putKey(
                            "da_ad_type_new",
                            AdStatHelper.getAdTypeName(2)
                        )
                        .putKey(
                            "da_ad_start_mode",
                            if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                        )
                        .putKey(
                            "da_ad_pull_status",
                            "广告jar展示回调"
                        )
                        .putKey(
                            "da_ad_display_source",
                            displaySource
                        )
                        .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_has_splash", if (AdStatHelper.hasSplash("splash_$ty"))
                            "有开屏" else "无开屏")
                        .putKey("da_ad_splash_dismiss_type", AdStatHelper.getSplashDismissType("splash_$ty"))
                        .putKey(
                            "da_ad_diff_splash_time",
                            AdStatHelper.getSplashDiffTime("splash_$ty")
                        )
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey(
                            "da_ad_price",
                            if (price.isNotEmpty() && TextUtils.isDigitsOnly(price)) price.toInt() else 0
                        )
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_tag", tag)
                        .putKey("da_loop_index", loopIndex)
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", statusType)
                        .putKey("da_ad_diff_load_time", AdStatHelper.getDiffLoadTime("insert_$ty"))
                // Platforms numbered 1000 and above also carry material type and package name, when
                // the map has them, on the show report.
                if (adPlat >= 1000) { // 增加点位 素材类型 包名
                    val materialType = map["material_type"]?.toString()
                    val pkgName = map["pkgName"]?.toString()
                    if (materialType != null) {
                        showReport.putKey(
                            "da_ad_material_type",
                            materialType
                        )
                    }
                    if (!TextUtils.isEmpty(pkgName)) {
                        showReport.putKey(
                            "da_ad_pkgname",
                            pkgName
                        )
                    }
                }

                showReport.apply("da_ad_event_show") // 调用apply更新到点位显示属性
                // Only platforms below 1000 get the fail timer. It is started on the main thread
                // because CountDownTimer schedules its callbacks on the Looper of the thread that
                // creates it.
                if (adPlat < 1000) { // 延迟回调上报
                    TaskRunner.runOnMainThread { startShowFailTimer(this, showReport) }
                }
                // Here win_price must be an Int or null, or the cast throws. The price selection
                // above accepted any type through toString.
                if (map.containsKey("win_price")) {
                    requestBuilder.put("win_price", map["win_price"] as Int?)
                    Log.d(TAG, "handleParallelAdStatistic: 展示" + requestBuilder.build())
                }

                // With realTime the 181 event goes out at once through sendNow; otherwise it goes
                // through send. Branches 1005, 1006 and 1008 follow the same pattern.
                if (layoutId != -1) {
                    if (realTime) {
                        eventLcdAf.sendNow(context.applicationContext)
                    } else {
                        eventLcdAf.send(context.applicationContext)
                    }
                }
            }

            1005 -> {
                // Platform 131 passes every click to AdToPayUtil before the click-limit check, so
                // repeated clicks still reach it.
                if (adPlat == 131) {
                    AdToPayUtil.ownPageAdClick(context, map)
                }
                if (clickCount >= maxClickCount) {
                    return
                }
                run {
                    // The click is recorded and counted first. adPositionIndex is used for the
                    // upload after the report is applied.
                    AdClickUtil.recordClick(context)
                    clickCount++
                    val adPositionIndex = AdStatisticUtil.getAdPosition(ty)
                    val clickReport =
                        BiReport.obtain()
                            .putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                            .putKey(
                                "da_ad_type_new",
                                AdStatHelper.getAdTypeName(2)
                            )
                            .putKey(
                                "da_ad_start_mode",
                                if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                            )
                            .putKey("da_ad_unique_id", uniqueId)
                            .putKey(
                                "da_pull_status",
                                "广告素材点击"
                            )
                            .putKey(
                                "da_ad_display_source",
                                displaySource
                            )
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey(
                                "da_ad_price",
                                if (price.isNotEmpty() && TextUtils.isDigitsOnly(price)) price.toInt() else 0
                            )
                            .putKey("da_tag", tag)
                            .putKey("da_ad_from", adFrom)
                            .putKey(
                                "da_id_price_type",
                                if (priceType == 1) "竞价" else "固价"
                            )
                            .putKey("da_install_day", installDay)
                            .putKey("da_loop_index", loopIndex)
                            .putKey("da_strategy_type", AdStatHelper.getStrategyType("insert_$ty"))
                    // Extra fields for platforms 1000 and above. The deeplink flags must be
                    // integer text, because toString().toInt() throws on anything else and nothing
                    // here catches it.
                    if (adPlat >= 1000) { // 增加点位 素材类型 包名
                        val materialType = map["material_type"]
                        if (materialType != null) {
                            clickReport.putKey(
                                "da_ad_material_type",
                                materialType.toString()
                            )
                        }
                        val pkgName = map["pkgName"]
                        if (pkgName != null) {
                            val pkNameStr = pkgName.toString()
                            if (!TextUtils.isEmpty(pkNameStr)) {
                                clickReport.putKey(
                                    "da_ad_pkgname",
                                    pkNameStr
                                )
                            }
                        }
                        // 增加deeplink信息
                        val hasDeeplink = map["has_deeplink_click"]
                        val loadDeeplink = map["load_deeplink_click"]
                        val adDeeplink = map["deeplink_pre"]
                        if (hasDeeplink != null) {
                            clickReport.putKey(
                                "da_is_deeplink",
                                hasDeeplink.toString().toInt()
                            )
                        }
                        if (loadDeeplink != null) {
                            clickReport.putKey(
                                "da_load_deeplink",
                                loadDeeplink.toString().toInt()
                            )
                        }
                        if (adDeeplink != null) {
                            clickReport.putKey(
                                "da_deeplink_pre",
                                adDeeplink.toString()
                            )
                        }
                    }
                    // Clicks go under da_ad_event_click; every other branch reports under
                    // da_ad_event_show.
                    clickReport.apply("da_ad_event_click")
                    AdStatisticUtil.uploadInsertAction(context, adPositionIndex, tag, 4)
                    if (layoutId != -1) {
                        if (realTime) {
                            eventLcdAf.sendNow(context.applicationContext)
                        } else {
                            eventLcdAf.send(context.applicationContext)
                        }
                    }
                }
                actionStr = "点击"
                actionIndex = 6
            }

            1006 -> {
                // Cancelling the timer and setting the flag together cover both orders. A running
                // timer is stopped, and if the posted timer start runs after this call, onFinish
                // still sees the flag and stays silent.
                if (showFailTimer != null) {
                    showFailTimer!!.cancel()
                }
                isShowCallbackReceived = true
                BiReport.obtain()
                    .putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                    .putKey("da_ad_type_new", AdStatHelper.getAdTypeName(2))
                    .putKey(
                        "da_ad_start_mode",
                        if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                    )
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey(
                        "da_ad_display_source",
                        displaySource
                    )
                    .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey(
                        "da_ad_price",
                        if (price.isNotEmpty() && TextUtils.isDigitsOnly(price)) price.toInt() else 0
                    )
                    .putKey("da_ad_from", adFrom)
                    .putKey("da_tag", tag)
                    .putKey("da_loop_index", loopIndex)
                    .putKey(
                        "da_id_price_type",
                        if (priceType == 1) "竞价" else "固价"
                    )
                    .putKey("da_install_day", installDay)
                    .putKey("da_strategy_type", AdStatHelper.getStrategyType("insert_$ty"))
                    .apply("da_ad_event_show")
                if (layoutId != -1) {
                    if (realTime) {
                        eventLcdAf.sendNow(context.applicationContext)
                    } else {
                        eventLcdAf.send(context.applicationContext)
                    }
                }
                actionStr = "曝光"
                actionIndex = 5
            }

            1008 -> {
                actionStr = "自渲染曝光"
                // Self-render exposure gets no actionIndex, so it is absent from the test log. It
                // also leaves the show-fail timer alone.
                val selfRenderReport =
                    BiReport.obtain()
                        .putKey("da_ad_position_new", AdStatHelper.getPositionName(ty))
                        .putKey("da_ad_type_new", AdStatHelper.getAdTypeName(2))
                        .putKey(
                            "da_ad_start_mode",
                            if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                        )
                        .putKey("da_ad_pull_status", "广告自渲染曝光")
                        .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_loop_index", loopIndex)
                        .putKey(
                            "da_ad_price",
                            if (price.isNotEmpty() && TextUtils.isDigitsOnly(price)) price.toInt() else 0
                        )
                        .putKey("da_tag", tag)
                        .putKey("da_ad_from", adFrom)
                        .putKey("da_install_day", installDay)
                        .putKey("da_strategy_type", AdStatHelper.getStrategyType("insert_$ty"))
                selfRenderReport.apply("da_ad_event_show") // 调用apply更新到点位显示属性
                if (layoutId != -1) {
                    if (realTime) {
                        eventLcdAf.sendNow(context.applicationContext)
                    } else {
                        eventLcdAf.send(context.applicationContext)
                    }
                }
            }
        }

        // The test-log price is the Int of digits-only text, else 0. Example: "80" gives 80, while
        // "12.5" or "-1" give 0.
        if (actionIndex != -1) {
            val adTestLog: AdTestLog? = AdTestLog.getInstance()
            adTestLog!!.record(
                adPlat.toString(), adId, actionIndex,
                if (price.isNotEmpty() && TextUtils.isDigitsOnly(price)) price.toInt() else 0
            )
        }
        // positionStr is used only in the log line; any ty outside 1 to 6 leaves it empty.
        var positionStr = ""
        when (ty) {
            1 -> positionStr = "main"
            2 -> positionStr = "app"
            3 -> positionStr = "shortcut"
            4 -> positionStr = "home"
            5 -> positionStr = "switch"
            6 -> positionStr = "cache"
        }
        // Built after the switch so that branch additions such as bidding_price and win_price are
        // included.
        val requestJson = requestBuilder.build()
        LogUtil.debug(
            TAG, "handleInsertAdStatistic: \t"
                    + "tag: " + tag + ", ty: " + AdStatHelper.getStrategyType("insert_$ty") + ", adPlat: "
                    + adPlat + ", \t" + adId + ", \t\t" + action + ':' + actionStr + ", \t\t"
                    + ty + ':' + positionStr + ", \t\t" + (if (realTime) "实时" else "非实时") + ", \t\t" + requestJson
        )
        if (eventBusiness != null) {
            // The same JSON that was just logged becomes the 178 event's params, sent at once or
            // queued depending on realTime.
            eventBusiness.setParams(requestJson)
            if (realTime) {
                eventBusiness.sendNow(context.applicationContext)
            } else {
                eventBusiness.send(context.applicationContext)
            }
        }
    }

    // 2 秒内未收到平台展示回调时上报展示回调失败
    private fun startShowFailTimer(statistic: InsertAdStatistic, biReport: BiReport) {
        // Cancelling first means a replaced timer cannot fire a second failure report for an
        // earlier show.
        if (statistic.showFailTimer != null) {
            statistic.showFailTimer!!.cancel()
        }
        // Runs for two seconds and ticks every second, but onTick does nothing; only onFinish
        // acts.
        statistic.showFailTimer = object : CountDownTimer(2000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                Log.d(statistic.tag, "run: AD_PLAT_SHOW_FAIL:" + statistic.isShowCallbackReceived)
                // Reuses the already applied show report, overwrites da_ad_pull_status with the
                // show-callback-failure label, refreshes the foreground state and applies it again
                // as a show event.
                if (!statistic.isShowCallbackReceived) {
                    biReport.putKey("da_ad_pull_status", "广告平台展示回调失败")
                        .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                        .apply("da_ad_event_show")
                }
            }
        }.apply { start() }
    }

    /**
     * Returns the Int for any value whose text parses as one; otherwise it prints the stack trace
     * and returns -1. Example: 7 or "7" give 7, while "7.5", "abc" and null give -1. A genuine -1
     * looks the same as a failure.
     */
    private fun parseAdInt(value: Any?): Int {
        if (value != null) {
            try {
                return value.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    companion object {
        @JvmStatic
        fun reportAction(bean: AdBaseBean?, action: String) {
            // A null bean sends nothing.
            if (bean == null) return
            val biReport = createReport(bean)
            val adPosition = AdStatHelper.getPositionName(bean.getPosition())
            // The type label joins the position name, the name for ad type 2 and a suffix: -去广告横幅
            // when showType is 2, else -去广告按钮.
            val adTypeNew = adPosition +
                    AdStatHelper.getAdTypeName(2) + if (bean.getShowType() == 2) "-去广告横幅" else "-去广告按钮"
            // For the show event this adds the exposure status, foreground state and load-time
            // difference, and records an exposure view on a separate fresh BiReport.
            if (TextUtils.equals(action, "da_ad_event_show")) {
                biReport.putKey(
                    "da_ad_pull_status", if (bean.getShowType() == 2)
                        "去广告横幅曝光" else "去广告按钮曝光"
                )
                    .putKey("da_ad_app_is_foreground", AppStateMonitor.isAppForeground())
                    .putKey(
                        "da_ad_diff_load_time", AdStatHelper.getDiffLoadTime(
                            "insert_" + bean.getPosition()
                        )
                    )
                BiReport.obtain().exposureView(adPosition, adTypeNew)
            }
            // For the click event this adds da_pull_status and records a click view. Any other
            // action string sends only the createReport base fields under that name.
            if (TextUtils.equals(action, "da_ad_event_click")) {
                biReport.putKey(
                    "da_pull_status", if (bean.getShowType() == 2)
                        "会员去广告横幅点击" else "会员去广告按钮点击"
                )
                BiReport.obtain().clickView(adPosition, adTypeNew)
            }
            biReport.apply(action)
        }

        @JvmStatic
        fun reportDismiss(bean: AdBaseBean?, type: String) {
            if (bean == null) return
            val biReport = createReport(bean)
            // The given type text becomes da_pull_status, and the dismissal is sent under the
            // click event.
            biReport.putKey("da_pull_status", type)
            // 隐藏时直接上报点击
            biReport.apply("da_ad_event_click")
        }

        @JvmStatic
        fun reportDeeplinkExit(
            bean: AdBaseBean?,
            adData: Map<String, Any?>,
            realTime: Boolean
        ) {
            if (bean == null) return
            val biReport = createReport(bean)
            // realTime picks the fully-covered label (完全遮盖); otherwise the plain deeplink-exit
            // label is used.
            if (realTime) {
                biReport.putKey("da_pull_status", "deeplink离开app完全遮盖")
            } else {
                biReport.putKey("da_pull_status", "deeplink离开app")
            }
            val materialType: String? = adData["material_type"]?.toString()
            val pkgName: String? = adData["pkgName"]?.toString()
            if (materialType != null) {
                biReport.putKey("da_ad_material_type", materialType)
            }
            if (!TextUtils.isEmpty(pkgName)) {
                biReport.putKey("da_ad_pkgname", pkgName)
            }
            // 增加deeplink信息
            val hasDeeplink = adData["has_deeplink_click"]
            val loadDeeplink = adData["load_deeplink_click"]
            val adDeeplink = adData["deeplink_pre"]
            // Both flags must be integer text, or toInt throws, and nothing here catches it.
            if (hasDeeplink != null) {
                biReport.putKey("da_is_deeplink", hasDeeplink.toString().toInt())
            }
            if (loadDeeplink != null) {
                biReport.putKey("da_load_deeplink", loadDeeplink.toString().toInt())
            }
            if (adDeeplink != null) {
                biReport.putKey("da_deeplink_pre", adDeeplink.toString())
            }
            // A deeplink exit is reported as a click event, like dismissals.
            biReport.apply("da_ad_event_click")
        }

        @JvmStatic
        fun createReport(baseBean: AdBaseBean): BiReport {
            var adPrice = 0
            // Only digits-only price text is parsed. Example: "300" gives 300, while "3.5", an
            // empty price or a null price give 0.
            if (!TextUtils.isEmpty(baseBean.getPrice()) && TextUtils.isDigitsOnly(baseBean.getPrice())) {
                adPrice = baseBean.getPrice().toInt()
            }
            // Returns the report unapplied, with the shared base fields. Callers add their status
            // keys and then call apply with the event name.
            return BiReport.obtain()
                .putKey("da_ad_position_new", AdStatHelper.getPositionName(baseBean.getPosition()))
                .putKey("da_ad_type_new", AdStatHelper.getAdTypeName(2))
                .putKey(
                    "da_ad_start_mode",
                    if (StartModeUtil.isColdStart()) "冷启动" else "热启动"
                )
                .putKey("da_ad_unique_id", baseBean.getUniqueId())
                .putKey("da_ad_plat", baseBean.getAdPlat())
                .putKey("da_ad_id", baseBean.getAdId())
                .putKey("da_ad_price", adPrice)
                .putKey(
                    "da_tag", baseBean.getTag()
                )
                .putKey("da_loop_index", baseBean.getLoopIndex())
                .putKey("da_install_day", baseBean.getInstallDay())
                .putKey(
                    "da_strategy_type",
                    AdStatHelper.getStrategyType("insert_" + baseBean.getPosition())
                )
        }
    }
}
