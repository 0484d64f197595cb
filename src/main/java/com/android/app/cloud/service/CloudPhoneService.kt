/*
 * Runs as a started service whose only job is to set the app's log flag from an intent extra;
 * binding is refused by returning null from onBind.
 */
package com.android.app.cloud.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.melletro.muter.util.LogUtil

class CloudPhoneService : Service() {
    private val tag = "CloudPhoneService"
    override fun onCreate() {
        super.onCreate()
        Log.d(tag, "onCreate: ")
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(tag, "onBind: ")
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(tag, "onStartCommand: ${intent?.action}, flags = $flags, startId = $startId")
        intent?.let {
            // The flag changes only when the extra is present, so starts without it keep the
            // current setting.
            if (it.hasExtra("logEnable")) {
                LogUtil.logEnabled = it.getBooleanExtra("logEnable", false)
                Log.d(tag, "onStartCommand: logEnable = ${LogUtil.logEnabled}")
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
