package com.android.app.ui

import android.os.Bundle
import com.melletro.muter.abi.TitleBarActivity
import com.melletro.muter.common.SpM

/** Notification settings: a title and a back arrow. Once opened, the user centre's row shows no red point. */
class MessageSettingActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SpM.putBoolean(this, "app_info", "message_setting_once", true)
    }
}
