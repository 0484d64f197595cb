package com.android.app.pay

import com.melletro.muter.abi.OrderItemBean

/** The auto-renew order that the renew-management screen shows, handed over by the purchase screen. */
class CyclePayHolder {
    var renewItem: OrderItemBean? = null

    companion object {
        @JvmField
        val instance = CyclePayHolder()
    }
}
