package com.android.app.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.app.bean.AppItem
import com.android.app.bean.RecommendItem
import com.android.app.recycler.base.BaseItemViewHolder
import com.android.app.recycler.base.item.AdapterItem
import com.melletro.muter.R
import com.melletro.muter.abi.IconAnimation
import com.melletro.muter.abi.RecommManager

/** The device's icon of a package, or the placeholder when the device lacks it. */
private fun setIcon(view: ImageView, context: Context, pkg: String) {
    try {
        view.setImageDrawable(context.packageManager.getApplicationIcon(pkg))
    } catch (e: Exception) {
        view.setImageResource(R.drawable.ic_app_default)
    }
}

/** An added app: icon, name, its space, the "new" badge; dimmed while it waits or installs. */
class AppViewHolder(itemView: View) : BaseItemViewHolder(itemView) {
    override fun bind(item: AdapterItem) {
        val appInfo = (item as AppItem).getAppInfo()
        val context = itemView.context
        // A mirror's chosen icon (a drawable name, see MirrorProducerActivity) stands for the app's own.
        val chosenIcon = if (appInfo.iconPath.isEmpty()) 0 else context.resources.getIdentifier(appInfo.iconPath, "drawable", context.packageName)
        if (chosenIcon != 0) itemView.findViewById<ImageView>(R.id.iv_app_icon).setImageResource(chosenIcon)
        else setIcon(itemView.findViewById(R.id.iv_app_icon), context, appInfo.appPackageName)
        itemView.findViewById<TextView>(R.id.tv_app_name).text = appInfo.appName
        itemView.findViewById<TextView>(R.id.tv_app_space).text = context.getString(R.string.space_name, appInfo.uid + 1)
        itemView.findViewById<View>(R.id.tv_new_badge).visibility = if (appInfo.isNew) View.VISIBLE else View.GONE
        val busy = appInfo.waitInstall == 1 || (appInfo.waitInstall == 2 && IconAnimation.getInstance().isPlaying)
        itemView.alpha = if (busy) 0.5f else 1f
    }
}

/** A recommended app, dimmed while it is being added. */
class RecommendViewHolder(itemView: View) : BaseItemViewHolder(itemView) {
    override fun bind(item: AdapterItem) {
        val app = (item as RecommendItem).getRecommendApp()
        setIcon(itemView.findViewById(R.id.iv_app_icon), itemView.context, app.packageName)
        itemView.findViewById<TextView>(R.id.tv_app_name).text = app.name
        itemView.findViewById<TextView>(R.id.tv_app_space).setText(R.string.recommend_tag)
        itemView.findViewById<View>(R.id.tv_new_badge).visibility = View.GONE
        itemView.alpha = if (RecommManager.pendingList.contains(app.packageName)) 0.5f else 1f
    }
}

/** An empty cell that fills the last row. */
class PlaceholderViewHolder(itemView: View) : BaseItemViewHolder(itemView) {
    init {
        itemView.visibility = View.INVISIBLE
    }

    override fun isClickEnabled(): Boolean = false

    override fun isLongClickEnabled(): Boolean = false
}
