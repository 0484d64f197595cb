package com.android.app.alone.ipc

import android.app.Activity
import android.content.Intent

/** Hands a screen of the multi-app helper over to the app: the intent goes to the app's class, with its action. */
object IpcHelper {
    @JvmStatic
    fun forward(activity: Activity, className: String, action: String, intent: Intent) {
        val forward = Intent(intent).setClassName(activity.packageName, className)
            .setAction(activity.packageName + action)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(forward)
    }
}
