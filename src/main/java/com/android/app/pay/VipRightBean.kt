/*
 * Holds one VIP benefit: icon resource, text, and an optional description.
 */
package com.android.app.pay

data class VipRightBean @JvmOverloads constructor(
    val drawableRes: Int,//图标
    val vipRight: String,//权益说明
    private val vipRightDescription: String = "",//权益详细介绍
)
