package com.android.app.recycler.base.item

/** One cell of a [com.android.app.recycler.base.BaseItemAdapter]; its type is the view type. */
open class AdapterItem(val type: Int)
