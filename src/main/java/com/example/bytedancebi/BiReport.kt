package com.example.bytedancebi

import com.melletro.muter.util.LogUtil
import org.json.JSONObject

/**
 * One analytics event: keys put in a JSON object, then applied under an event name. The analytics
 * SDK that would upload it stays out of the build (BiManager.kt), so an applied event goes to the log.
 */
class BiReport {
    val jsonObject = JSONObject()

    fun putKey(key: String, value: Any?): BiReport {
        jsonObject.put(key, value ?: JSONObject.NULL)
        return this
    }

    fun apply(event: String) {
        LogUtil.d("BiReport", "$event: $jsonObject")
    }

    fun clickView(page: String?, view: String?) {
        putKey("da_activity", page).putKey("da_view", view).apply("da_click")
    }

    fun exposureView(page: String?, view: String?) {
        putKey("da_activity", page).putKey("da_view", view).apply("da_exposure")
    }

    companion object {
        /** Whether the app was opened from outside (a shortcut or another app). */
        @JvmField
        var launchFromOther = false

        @JvmStatic
        fun builder() = BiReport()

        @JvmStatic
        fun create() = BiReport()

        @JvmStatic
        fun getInstance() = BiReport()
    }
}
