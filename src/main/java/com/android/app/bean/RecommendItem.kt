package com.android.app.bean

import com.android.app.recycler.base.item.AdapterItem
import com.melletro.muter.RecommendApp

/** A grid cell of a recommended app (type 1). */
class RecommendItem(private val app: RecommendApp) : AdapterItem(1) {
    fun getRecommendApp(): RecommendApp = app
}
