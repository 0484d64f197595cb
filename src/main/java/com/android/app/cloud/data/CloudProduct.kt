package com.android.app.cloud.data

/** The cloud-phone membership on sale: the options of the back-end's price list (CommonData.CLOUD_PRICE_LIST). */
class CloudProduct {
    /** One option of the price list, filled by Gson from the answer's data array; selected is the sheet's own mark. */
    class CloudOrderInfo {
        var orderId: Int = 0
        var orderName: String = ""
        var orderType: String = ""
        var orderCurrentPrice: String = "0"
        var orderOldPrice: String = ""
        var selected: Boolean = false

        override fun toString() =
            "CloudOrderInfo(orderId=$orderId, orderName=$orderName, orderType=$orderType, orderCurrentPrice=$orderCurrentPrice, orderOldPrice=$orderOldPrice, selected=$selected)"
    }
}
