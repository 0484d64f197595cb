/*
 * Settings screen with a switch that shows or hides a local/cloud radio group, plus that group,
 * which picks the first-launch app type. Both values are stored through SpM under "app_info".
 * initViews first reads the stored values to set up the views, and only then attaches the group's
 * change listener. Every later change writes the new value and sends a broadcast whose action is
 * the package name followed by ".action.check.cloud.show".
 */
package com.android.app.mirror.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import com.melletro.muter.R
import com.melletro.muter.abi.BaseActivity
import com.melletro.muter.common.SpM
import com.example.bytedancebi.BiReport

class InstallTypeSettingActivity: BaseActivity() {
    /**
     * Set in onCreate before initViews runs, and read by the companion handlers through the
     * activity reference they receive.
     */
    private lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_install_type_setting)
        BiReport.getInstance().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
        initViews()
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { view: View -> onBackClick(this@InstallTypeSettingActivity, view) }
        val typeRadioGroup = findViewById<RadioGroup>(R.id.rg_show_type)
        val lineView = findViewById<View>(R.id.divider_line)
        val currentView = findViewById<View>(R.id.tv_current_select)
        val showSwitch = findViewById<Switch>(R.id.cloud_show_switch)
        // Defaults to false, so on a fresh install the switch starts unchecked and the radio
        // group, divider and label start hidden.
        val isCloudSwitchOpen = SpM.getBoolean(mContext, "app_info", "wechat_dialog_for_cloud_", false)
        typeRadioGroup.visibility = if (isCloudSwitchOpen) View.VISIBLE else View.GONE
        lineView.visibility = if (isCloudSwitchOpen) View.VISIBLE else View.GONE
        currentView.visibility = if (isCloudSwitchOpen) View.VISIBLE else View.GONE
        showSwitch.isChecked = isCloudSwitchOpen
        showSwitch.setOnCheckedChangeListener { button: CompoundButton?, isChecked: Boolean -> onCloudSwitchChanged(typeRadioGroup, lineView, currentView, this@InstallTypeSettingActivity, button, isChecked) }
        // 0 means local and 1 means cloud; any other stored value leaves neither button checked.
        val launchAppType = SpM.getInt(mContext, "app_info", "first_launch_app_type", 0)
        val local = findViewById<RadioButton>(R.id.check_local_app)
        // These clicks only set isChecked again; the selection is saved by the group listener
        // registered below.
        local.setOnClickListener { view: View -> selectLocalApp(local, view) }
        val cloud = findViewById<RadioButton>(R.id.check_cloud_app)
        cloud.setOnClickListener { view: View -> selectCloudApp(cloud, view) }
        when (launchAppType) {
            0 -> {
                local.isChecked = true
            }
            1 -> {
                cloud.isChecked = true
            }
        }
        // Registered after the initial check above, so restoring the saved choice does not write
        // it back or send a broadcast.
        typeRadioGroup.setOnCheckedChangeListener { group, checkedId -> onAppTypeChanged(this@InstallTypeSettingActivity, group, checkedId) }
    }

    override fun getPageName(): String {
        return "首页设置"
    }

    companion object {
        private fun onBackClick(activity: InstallTypeSettingActivity, view: View) {
            activity.finish()
        }

        /**
         * Toggles the same three views that initViews set from the stored flag, so the screen
         * matches the saved state; each toggle persists and broadcasts.
         */
        private fun onCloudSwitchChanged(group: RadioGroup, lineView: View, currentView: View, activity: InstallTypeSettingActivity, button: CompoundButton?, isChecked: Boolean) {
            Log.d("InstallTypeSetting", "onCheckedChanged: isChecked=$isChecked")
            group.visibility = if (isChecked) View.VISIBLE else View.GONE
            lineView.visibility = if (isChecked) View.VISIBLE else View.GONE
            currentView.visibility = if (isChecked) View.VISIBLE else View.GONE
            SpM.putBoolean(activity.mContext, "app_info", "wechat_dialog_for_cloud_", isChecked)
            activity.mContext.sendBroadcast(Intent(activity.mContext.packageName + ".action.check.cloud.show"))
        }

        private fun selectLocalApp(local: RadioButton, view: View) {
            local.isChecked = true
        }
        private fun selectCloudApp(cloud: RadioButton, view: View) {
            cloud.isChecked = true
        }

        private fun onAppTypeChanged(activity: InstallTypeSettingActivity, group: RadioGroup?, checkedId: Int) {
            Log.d("InstallTypeSetting", "initView: checkedId=$checkedId")
            // An id matching neither button writes nothing, but the broadcast below is still sent.
            when (checkedId) {
                R.id.check_cloud_app -> {
                    SpM.putInt(activity.mContext, "app_info", "first_launch_app_type", 1)
                }
                R.id.check_local_app -> {
                    SpM.putInt(activity.mContext, "app_info", "first_launch_app_type", 0)
                }
            }
            activity.mContext.sendBroadcast(Intent(activity.mContext.packageName + ".action.check.cloud.show"))
        }
    }
}
