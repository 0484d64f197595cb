/*
 * Shows cloud order options as RecyclerView rows, each with a fixed label and the option's current
 * monthly price, tinted one color when the option is selected and another otherwise. Tapping a row
 * passes that option to the callback. The adapter never changes selection itself, so highlighting
 * updates only when rows are rebound from an updated list.
 */
package com.android.app.cloud.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.app.cloud.data.CloudProduct
import com.melletro.muter.R

class SubscriptionAdapter(
    private val options: List<CloudProduct.CloudOrderInfo>,
    private val onOptionSelected: (CloudProduct.CloudOrderInfo) -> Unit
) : RecyclerView.Adapter<SubscriptionAdapter.OptionViewHolder>() {
    private val tag = "SubscriptionAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bg, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(options[position])
    }

    override fun getItemCount(): Int = options.size

    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val durationView: TextView = view.findViewById(R.id.tv_duration)
        private val priceView: TextView = view.findViewById(R.id.tv_price)

        fun bind(option: CloudProduct.CloudOrderInfo) {
            Log.d(tag, "bind: $option")
            val context = itemView.context
            // Every row gets the same label; the option supplies only the price and the colors.
            durationView.text =
                context.getString(R.string.cloud_phone)
            // A current price of 30 shows as "￥ 30/月".
            priceView.text = "￥ ${option.orderCurrentPrice}/月"
            // The selected option is highlighted in both text views
            durationView.setTextColor(
                context.resources.getColor(
                    if (option.selected) R.color.color_6542dd else R.color.color_333333
                )
            )
            priceView.setTextColor(
                context.resources.getColor(
                    if (!option.selected) R.color.color_333333 else R.color.color_6542dd
                )
            )

            // The listener is set again on each bind so a recycled holder reports the option it
            // shows now.
            itemView.setOnClickListener {
                onOptionSelected(option)
            }
        }
    }
}
