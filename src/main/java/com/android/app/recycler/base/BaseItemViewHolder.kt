package com.android.app.recycler.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.app.recycler.base.item.AdapterItem

/** A holder that draws one [AdapterItem] and says whether its cell takes taps and long presses. */
open class BaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun isClickEnabled(): Boolean = true

    open fun isLongClickEnabled(): Boolean = true

    open fun bind(item: AdapterItem) {
    }
}
