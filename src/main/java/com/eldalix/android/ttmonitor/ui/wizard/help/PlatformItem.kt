/*
 * Defines one row in the help screen's platform list: a platform tag plus a title string and an
 * icon drawable. FastAdapter inflates item_platform_card and binds those two resources into the
 * row's title and icon views. The fragment reads the platform tag when a row is tapped to decide
 * which install guide to show.
 */
package com.eldalix.android.ttmonitor.ui.wizard.help

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R

class PlatformItem(
    val platform: Platform,
    @StringRes val titleResId: Int,
    @DrawableRes val iconResId: Int
) : AbstractItem<PlatformItem.ViewHolder>() {

    enum class Platform {
        Android,
        iOS,
        Desktop
    }

    /**
     * FastAdapter uses this type id to tell item kinds apart when it picks view holders.
     */
    override val type: Int = R.id.fastadapter_paired_devices_item_id
    override val layoutRes: Int = R.layout.item_platform_card
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : FastAdapter.ViewHolder<PlatformItem>(view) {
        override fun bindView(item: PlatformItem, payloads: List<Any>) {
            titleView.setText(item.titleResId)
            iconView.setImageResource(item.iconResId)
        }

        // Binding only sets resources, so there is nothing to clear when the row is recycled.
        override fun unbindView(item: PlatformItem) { }

        // Both views are looked up once per holder; the !! throws if the card layout lacks either
        // id.
        val iconView: ImageView = itemView.findViewById<ImageView>(R.id.ivIcon)!!
        val titleView: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
    }
}
