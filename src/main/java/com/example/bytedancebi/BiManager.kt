/*
 * Configures and starts the AppLog analytics client, then keeps a set of user-profile properties
 * and per-event common fields in step with the app's state. init checks the config, builds an
 * InitConfig and starts AppLog. In the main process it also registers an id observer, pushes
 * device fields and schedules loadIds on the main looper three seconds later. postBiInfo, which
 * its own doc places after init, pushes fields taken from the config. Every field write goes
 * through setEventCommonField, which sends header info, and setUserCommonField, which sends a
 * profile property; the status flags and cached ids are object-wide state shared by the observer
 * callback, the delayed task and callers.
 */
package com.example.bytedancebi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.ILogger
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.melletro.muter.ProcessUtil
import com.melletro.muter.util.log.LogUtil
import com.melletro.muter.uuu.info.DeviceInfo
import com.example.bytedancebi.encrypt.Encryptor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

private const val TAG = "BiManager-bi"
private const val APPLICATION_ID = "com.melletro.muter"
private const val DA_USER_AB_TEST_GROUP = "da_user_ab_test_group"
private const val DA_USER_LAST_AB_TEST_GROUP = "da_user_last_ab_test_group"
private const val DA_SERVER_NEW_DISCOUNT_GROUP = "da_server_new_discount_group"
private const val DA_USER_RID = "da_user_rid"

object BiManager {

    /**
     * Ids reported by AppLog. Each is assigned only while it is empty, so the first non-empty
     * value from either updateBiId or loadIds stays for the life of the process.
     */
    private var cachedSsid: String? = null
    private var cachedDid: String? = null
    private var cachedIid: String? = null
    /**
     * Tri-state flags where null means never set. The setters seed null with the inverse of the
     * first value so that the first call always counts as a change and reports. allVipStatus holds
     * the last combined value handled by updateAllVipStatus.
     */
    private var vipStatus: Boolean? = null
    private var allVipStatus: Boolean? = null
    private var svipStatus: Boolean? = null
    private var adNewUserStatus: Boolean? = null
    private var freeVipStatus: Boolean? = null
    private var launchAppStatus: Boolean? = null

    private external fun i(value: String)
    private external fun j(value: String)
    private external fun k(value: String)

    external fun a(value: Int)
    @JvmStatic
    external fun b(value: Int)
    @JvmStatic
    external fun c(value: Int)
    @JvmStatic
    external fun d(value: Int)


    /**
     * Bound to the main looper, so the loadIds task that init posts runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 初始化bi服务
     *
     * @param application
     * @param biConfig
     */
    @JvmStatic
    fun init(application: Application, biConfig: BiConfig?) {
        init(application, biConfig, null)
    }

    /**
     * 初始化bi服务，activity 不为空时一并传给 AppLog
     */
    @JvmStatic
    fun init(application: Application, biConfig: BiConfig?, activity: Activity?) {
        Log.d(TAG, "init: $application, $biConfig, ${ProcessUtil.getProcessName()}")


        // A zero product or channel id counts as missing, and init returns quietly with none of
        // the setup below done.
        if (biConfig == null || biConfig.productId() == 0 || biConfig.channelId() == 0) {
            Log.e(TAG, "init: bad params")
            return
        }

        Log.d(TAG, "init: 3 = $activity, log = false")
        // getAppId depends only on APPLICATION_ID. An unmatched id yields an empty string, which
        // throws here instead of returning quietly like the bad-params case above.
        val appId = getAppId(application, biConfig.productId(), biConfig.channelId())

        if (TextUtils.isEmpty(appId)) {
            throw Exception("BI appId is empty, please check pkg: $APPLICATION_ID")
        }

        // The observer and the device fields below are set only in the main process; other
        // processes still start AppLog but skip those steps.
        val isMainProcess = ProcessUtil.isMainProcess(application)
        if (isMainProcess){
            registerDataObserver()
        }




        // Joins both ids with an underscore, e.g. product 3 and channel 7 give "3_7".
        val channel = "" + biConfig.productId() + "_" + biConfig.channelId()

        val configInit = InitConfig(appId, channel)

        // All setters in this block configure configInit before AppLog.init reads it. Auto
        // tracking, SDK logging and auto start are turned off, and payloads go through Encryptor.
        with(configInit) {
            setAutoTrackEnabled(false)
            setUriConfig(UriConfig.createByDomain("https://bi.example", null))

            setLogEnable(false)
            // The logger is installed even though logging is disabled. It writes the message and
            // any stack trace to logcat under a derived tag.
            setLogger(ILogger { message, throwable ->
                Log.d(
                    "${TAG}init logger",
                    "init: $message, ${throwable?.message}, config.isLogEnable = ${isLogEnable}"
                )
                Log.d("${TAG}init logger", "init: ${throwable?.stackTraceToString()}")
            })
            setEncryptor { input, length ->
                Encryptor.encrypt(input, length)
            }

            // A global AppLog call rather than a config setter; it sits in this block only so that
            // it runs before init.
            AppLog.setEncryptAndCompress(true)
            setAutoStart(false)
            setHarmonyEnable(true)
        }


        // The activity overload is used only when a caller passed one through the three-argument
        // init.
        if (activity != null) {
            AppLog.init(application, configInit, activity)
        } else {
            AppLog.init(application, configInit)
        }


        if (isMainProcess){



            // These calls follow AppLog.init. The ssid goes to i only when the config supplies
            // one.
            biConfig.ssid()?.let { i(it) }
            k(APPLICATION_ID)
            j(application.packageName)
            setUserCommonField("da_os_apilevel", DeviceInfo.getApiLevel())
            setEventCommonField("da_os_apilevel", DeviceInfo.getApiLevel())
            DeviceInfo.getOsVersion().let {
                setUserCommonField("da_os_version", it)
                setEventCommonField("da_os_version", it)
            }
            setUserCommonField("is_user_uninstall", "正常")

            // Three seconds later loadIds fills in whichever ids the observer has not yet
            // delivered.
            mainHandler.postDelayed({
                loadIds()
            }, 3000)



        }


    }

    private fun registerDataObserver() {
        AppLog.addDataObserver(object : IDataObserver {
            // Any throwable from updating the ids is swallowed, so it does not propagate into the
            // AppLog callback.
            override fun onIdLoaded(newSsid: String?, newDid: String?, newIid: String?) {
                try {
                    Log.d(TAG, "onIdLoaded: $newSsid, $newDid, $newIid")
                    updateBiId(newSsid, newDid, newIid)

                } catch (e: Throwable) {
                    // 忽略更新id时的异常
                }
            }
        })
    }

    private fun updateBiId(ssid: String?, did: String?, iid: String?) {
        Log.d(TAG, "updateBiId: ssid=$ssid, did=$did, iid=$iid")
        // Each cached id keeps its first non-empty value, and later values do not overwrite it.
        if (TextUtils.isEmpty(cachedSsid) && !TextUtils.isEmpty(ssid)) {
            cachedSsid = ssid
        }
        if (TextUtils.isEmpty(cachedDid) && !TextUtils.isEmpty(did)) {
            cachedDid = did
        }
        if (TextUtils.isEmpty(cachedIid) && !TextUtils.isEmpty(iid)) {
            cachedIid = iid
        }

        // Carries the values just received, not the cached ids. A null id leaves its key out,
        // since put with a null value removes the mapping.
        val obj = JSONObject()
        obj.put("ssid", ssid)
        obj.put("did", did)
        obj.put("iid", iid)
        com.android.b.a.a(obj)
    }

    /**
     * init后，上报信息
     * @param biConfig
     */
    @JvmStatic
    fun postBiInfo(biConfig: BiConfig) {
        Log.d(TAG, "postInfo2BI: ")
        // Optional config values are sent only when they are non-null; the two version codes are
        // always sent.
        biConfig.abTestGroup()?.let { setAbTestGroup(it) }
        biConfig.oaid()?.let { reportOaid(it) }
        biConfig.ssid()?.let { i(it) }

        biConfig.firstVersionCode().let {
            setEventCommonField("da_app_first_version_code", it)
            setUserCommonField("da_app_first_version_code", it)
        }
        biConfig.versionCode().let {
            setEventCommonField("da_app_version_code", it)
            setUserCommonField("da_app_version_code", it)
        }
        biConfig.abi()?.let { setUserCommonField("da_user_abi", it) }

        // The order is free VIP, then VIP, then SVIP. Each of these setters calls
        // updateAllVipStatus when its own flag changes, so da_is_vip may be sent several times
        // here, each time from the flags set so far, with unset flags counting as false.
        val isFree = biConfig.freeVip()


        setFreeVipValue(isFree)


        val isVip = biConfig.vip()


        setVipStatus(isVip)


        val isSVip = biConfig.svip()


        setSVipStatus(isSVip)

        val isNewUser = biConfig.newUser()


        setAdNewUserStatus(isNewUser)

        // The processor count is read at call time and sent only as a profile property.
        setUserCommonField("da_cpu_cores", Runtime.getRuntime().availableProcessors())


        biConfig.cqid()?.let {
            setEventCommonField("da_cqid", it)
            setUserCommonField("da_cqid", it)
        }


        val uqid = biConfig.uqid()
        // A null uqid becomes an empty string, which reportUqid then ignores.
        reportUqid(uqid ?: "")


        biConfig.huaweiTrackId()?.let {
            setEventCommonField("da_huaweiTrackId", it)
            setUserCommonField("da_huaweiTrackId", it)
        }

    }

    /**
     * 上报oaid
     * @param oaid
     */
    fun reportOaid(oaid: String) {
        LogUtil.log(TAG, "repoprtOaid: $oaid")
        // An empty oaid is dropped without sending anything.
        if (TextUtils.isEmpty(oaid)) {
            return
        }
        setEventCommonField("da_app_oaid", oaid)
        setUserCommonField("da_app_oaid", oaid)
    }

    fun reportUqid(uqid: String) {
        LogUtil.log(TAG, "repoprtUqid: $uqid")
        // An empty uqid is dropped without sending anything.
        if (TextUtils.isEmpty(uqid)) {
            return
        }
        setEventCommonField("da_uqid", uqid)
        setUserCommonField("da_uqid", uqid)
    }


    /**
     * 从AppLog读取尚未缓存的ssid、did、iid
     */
    @JvmStatic
    fun loadIds() {
        // Only ids that are still empty are read from AppLog, so values already cached by the
        // observer win.
        if (TextUtils.isEmpty(cachedSsid)) {
            cachedSsid = AppLog.getSsid()
        }
        if (TextUtils.isEmpty(cachedDid)) {
            cachedDid = AppLog.getDid()
        }
        if (TextUtils.isEmpty(cachedIid)) {
            cachedIid = AppLog.getIid()
        }

        Log.d(TAG, "ssid: $cachedSsid, did: $cachedDid, iid:\t$cachedIid")
    }



    /**
     * 设置动态A/B组，同时作为用户字段和事件公共字段上报
     *
     * @param abTest
     */
    fun setAbTestGroup(abTest: String) {
        Log.d(TAG, "setABTestGroup: $abTest")
        setUserCommonField(DA_USER_AB_TEST_GROUP, abTest)
        setEventCommonField(DA_USER_AB_TEST_GROUP, abTest)
    }

    /**
     * 动态a/b设置时间
     */
    fun setAbTestGroupTime() {
        Log.d(TAG, "setABTestGroupTime: ")
        val date = Date()
        // Formats to the second using the device's default time zone and locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val newUserTime = sdf.format(date)
        Log.d(TAG, "setABTestGroupTime: $newUserTime")
        setUserCommonField("da_user_ab_test_group_time", newUserTime)
        setEventCommonField("da_user_ab_test_group_time", newUserTime)
    }


    /**
     * 老用户ab组
     *
     * @param abTest
     */
    fun setAbTestOldGroup(abTest: String) {
        Log.d(TAG, "setABTestOldGroup: $abTest")
        setUserCommonField(DA_USER_LAST_AB_TEST_GROUP, abTest)
        setEventCommonField(DA_USER_LAST_AB_TEST_GROUP, abTest)
    }

    /**
     *
     * 新折扣试验ab实验组
     * @param abTest
     */
    @JvmStatic
    fun setNewDiscountGroup(abTest: String) {
        // Sent only as an event field, not as a profile property, like the two sub-group and
        // server-ad setters below.
        Log.d(TAG, "setNewDiscountGroup: $abTest")
        setEventCommonField(DA_SERVER_NEW_DISCOUNT_GROUP, abTest)
    }


    @JvmStatic
    fun setNewDiscountSubGroup(abTest: String) {
        Log.d(TAG, "setNewDiscountSubGroup: $abTest")
        setEventCommonField("da_pangolin_sub_group", abTest)
    }

    /**
     *
     * 服务端广告ab实验组
     * @param abTest
     */
    @JvmStatic
    fun setServerAdAbTestGroup(abTest: String) {
        Log.d(TAG, "setServerAdABTestGroup: $abTest")
        setEventCommonField("da_server_ad_ab_group", abTest)
    }

    /**
     * 将字段加入所有事件的公共字段
     *
     * @param key
     * @param value
     */
    @JvmStatic
    fun setEventCommonField(key: String, value: Any) {
        Log.d(TAG, "setEventCommonField: $key : $value")
        // Each call sends a fresh one-entry map, so several fields mean several setHeaderInfo
        // calls.
        val map: HashMap<String, Any> = HashMap()
        map[key] = value
        AppLog.setHeaderInfo(map)
    }

    @JvmStatic
    fun setEventCommonField(map: HashMap<String, Any>) {
        Log.d(TAG, "setEventCommonField: map = $map")
        // An empty map is skipped instead of being passed to AppLog.
        if (map.isEmpty()) {
            return
        }
        AppLog.setHeaderInfo(map)
    }


    /**
     * 将字段设置为用户属性，给用户带上标签
     *
     * @param key
     * @param value
     */
    @JvmStatic
    fun setUserCommonField(key: String, value: Any) {
        // Each call sends a profile object holding only this one key.
        val obj = JSONObject()
        obj.put(key, value)
        Log.d(TAG, "setUserCommonField: $key : $value , $obj")
        AppLog.profileSet(obj)
    }

    /**
     * 设置rid
     *
     * @param rid
     */
    @JvmStatic
    fun setRid(rid: String) {
        Log.d(TAG, "setRid: $rid")
        // The unique id is set to null before the rid goes out as both an event field and a
        // profile field.
        AppLog.setUserUniqueID(null)
        setEventCommonField(DA_USER_RID, rid)
        setUserCommonField(DA_USER_RID, rid)
    }

    /**
     * 设置 vip状态
     *
     * @param isVip
     */
    @JvmStatic
    fun setVipStatus(isVip: Boolean) {

        // Example: a first call with true seeds false, sees a change, stores true and reports. A
        // second true returns at the equality check, and a later false reports again.
        if (vipStatus == null) {
            vipStatus = !isVip
        }

        if (vipStatus != isVip) {
            vipStatus = isVip
        } else {
            return
        }


        Log.d(TAG, "setVipStatus: $isVip")
        setEventCommonField("da_user_is_vip", isVip)
        setUserCommonField("da_user_is_vip", isVip)

        updateAllVipStatus()

    }


    /**
     * vip、svip、免费vip任一为真即视为vip，变化时上报
     */
    @JvmStatic
    fun updateAllVipStatus() {
        // Unset flags count as false. Example: vip false, svip unset and free true give true.
        val newAllVipStatus = vipStatus == true || svipStatus == true || freeVipStatus == true
        // The first call always reports, since allVipStatus starts as null. Later calls report
        // only when the combined value flips.
        var needUpdate = allVipStatus == null

        if (allVipStatus != null) {
            if (allVipStatus != newAllVipStatus) {
                allVipStatus = newAllVipStatus
                needUpdate = true
            }
        } else {
            allVipStatus = newAllVipStatus

        }


        if (needUpdate) {
            Log.d(TAG, "updateAllVipStatus: $newAllVipStatus")
            setEventCommonField("da_is_vip", newAllVipStatus)
            setUserCommonField("da_is_vip", newAllVipStatus)
        }
    }


    /**
     * 设置 svip状态
     * @param isSVip
     */
    @JvmStatic
    fun setSVipStatus(isSVip: Boolean) {
        // Uses the same seeding as setVipStatus: the first call always reports, and later ones
        // report only on a change.
        if (svipStatus == null) {
            svipStatus = !isSVip
        }


        if (svipStatus != isSVip) {
            svipStatus = isSVip
        } else {
            return
        }


        Log.d(TAG, "setSVipStatus: $isSVip")

        setEventCommonField("da_user_is_svip", isSVip)
        setUserCommonField("da_user_is_svip", isSVip)

        updateAllVipStatus()
    }


    /**
     * 广告新用户
     * @param isNew
     */
    @JvmStatic
    fun setAdNewUserStatus(isNew: Boolean) {
        // Uses the same seeding as setVipStatus, but this flag does not feed updateAllVipStatus.
        if (adNewUserStatus == null) {
            adNewUserStatus = !isNew
        }


        if (adNewUserStatus != isNew) {
            adNewUserStatus = isNew
        } else {
            return
        }


        Log.d(TAG, "setAdNewUserStatus: $isNew")

        setEventCommonField("da_is_new_user", isNew)
        setUserCommonField("da_is_new_user", isNew)

    }


    /**
     * 设置免费vip状态
     * @param isFree
     */
    @JvmStatic
    fun setFreeVipValue(isFree: Boolean) {
        // Uses the same seeding as setVipStatus. A change here also recomputes the combined VIP
        // value.
        if (freeVipStatus == null) {
            freeVipStatus = !isFree
        }


        if (freeVipStatus != isFree) {
            freeVipStatus = isFree
        } else {
            return
        }


        Log.d(TAG, "setFreeVipValue: $isFree")

        setEventCommonField("da_user_is_free_vip", isFree)
        setUserCommonField("da_user_is_free_vip", isFree)

        updateAllVipStatus()
    }

    /**
     * 设置启动app
     * @param isLaunch
     */
    @JvmStatic
    fun setLaunchAppValue(isLaunch: Boolean) {
        // Uses the same seeding as setVipStatus, and this flag also does not feed
        // updateAllVipStatus.
        if (launchAppStatus == null) {
            launchAppStatus = !isLaunch
        }


        if (launchAppStatus != isLaunch) {
            launchAppStatus = isLaunch
        } else {
            return
        }


        Log.d(TAG, "setLaunchAppValue: $isLaunch")

        setEventCommonField("da_launched_app", isLaunch)
        setUserCommonField("da_launched_app", isLaunch)

    }

    /**
     * 根据包名取BI应用id
     *
     * @param context
     * @param productId
     * @param channelId
     * @return 应用id，未匹配时为空串
     */
    @JvmStatic
    fun getAppId(context: Context, productId: Int, channelId: Int): String {


        // The branches compare only the constant APPLICATION_ID, so context, productId and
        // channelId do not affect the result. An unlisted id gives the empty string that init
        // treats as fatal.
        val appId = if (APPLICATION_ID == "com.galtenor.dualaid") {
            "10000011"
        } else if (APPLICATION_ID == "com.galtenor.dualaid.huawei") {
            "10000012"
        } else if (APPLICATION_ID == "com.excean.dualaid" || APPLICATION_ID == "com.melletro.muter") {
            "10000013"
        } else if (APPLICATION_ID == "com.excean.multiaid" || APPLICATION_ID == "com.excean.multiopen"
            || APPLICATION_ID == "com.fanpu.wxdk"
        ) {
            "10000015"
        } else if (APPLICATION_ID == "com.excean.masaid" || APPLICATION_ID == "com.excean.masteraid" || APPLICATION_ID == "com.gna.weif") {
            "10000019"
        } else if (APPLICATION_ID == "com.excean.maid" || APPLICATION_ID == "com.yunz.fsds" || APPLICATION_ID == "com.excean.aid.wolf") {
            "10000022"
        } else if (APPLICATION_ID == "com.bfire.da.nui" || APPLICATION_ID == "com.cw.super") {
            "10000025"
        } else if (APPLICATION_ID == "com.yl.wxfs" || APPLICATION_ID == "com.liang.dzang" || APPLICATION_ID == "com.zwang.clouds") {
            "10000027"
        } else if (APPLICATION_ID == "com.xyn.wskai") {
            "10000030"
        } else if (APPLICATION_ID == "com.weifx.wfx") {
            "10000008"
        } else {
            ""
        }

        LogUtil.log(TAG, "getAppId: $appId")
        return appId

    }




    /**
     * Reads AppLog on each access rather than using the cached ids.
     */
    @JvmStatic
    val did: String
        get() = AppLog.getDid()

    @JvmStatic
    val ssid: String
        get() = AppLog.getSsid()

    @JvmStatic
    val header: JSONObject?
        get() {
            // A null header yields null; otherwise the method returns a new JSONObject built from
            // it.
            val header = AppLog.getHeader()
            return if (header != null) JSONObject(header) else null
        }

}
