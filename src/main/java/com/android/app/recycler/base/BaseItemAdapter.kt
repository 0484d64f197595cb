package com.android.app.recycler.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.app.recycler.base.item.AdapterItem

/** A RecyclerView adapter over a list of [AdapterItem]s, each drawn by the holder of its type. */
open class BaseItemAdapter : RecyclerView.Adapter<BaseItemViewHolder>() {
    private val items = ArrayList<AdapterItem>()

    fun getItems(): MutableList<AdapterItem> = items

    fun getItem(position: Int): AdapterItem? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    /** A type without a holder of its own gets an empty cell. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder = BaseItemViewHolder(View(parent.context))

    override fun onBindViewHolder(holder: BaseItemViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
