package com.eldalix.android.ttmonitor.ui.settings.device.items

import android.view.View
import android.widget.TextView
import com.eldalix.android.ttmonitor.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/** The heading over a group of the paired-devices list. Written from its callers. */
class DevicesHeaderItem(val title: String) : AbstractItem<DevicesHeaderItem.ViewHolder>() {

    override val type: Int = R.id.fastadapter_devices_header_item_id
    override val layoutRes: Int = R.layout.item_devices_header
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    class ViewHolder(view: View) : FastAdapter.ViewHolder<DevicesHeaderItem>(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.tvTitle)!!

        override fun bindView(item: DevicesHeaderItem, payloads: List<Any>) {
            titleView.text = item.title
        }

        override fun unbindView(item: DevicesHeaderItem) {}
    }
}
