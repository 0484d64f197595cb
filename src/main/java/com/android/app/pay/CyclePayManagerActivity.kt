/*
 * Hosts the auto-renewal fragment from CyclePayFragmentProvider inside rl_container; if the
 * provider returns null the container stays empty. commitAllowingStateLoss lets the replace go
 * through even after state was saved.
 */
package com.android.app.pay

import android.os.Bundle
import com.melletro.muter.R
import com.melletro.muter.abi.BaseActivity
import com.melletro.muter.abi.pay.CyclePayFragmentProvider

/**
 * 自动续费入口。
 */

class CyclePayManagerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cycle_pay_manager)
        val cyclePayFragment = CyclePayFragmentProvider().getFragment()
        cyclePayFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rl_container, it)
                .commitAllowingStateLoss()
        }
    }

    override fun getPageName() = "自动续费管理"
}
