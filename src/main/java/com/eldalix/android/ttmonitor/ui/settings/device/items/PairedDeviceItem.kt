package com.eldalix.android.ttmonitor.ui.settings.device.items

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.dao.DevicesDao
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * A row of the paired-devices list: the device's name (the one the user gave it, else its own),
 * "this device" for itself, and the menu button of its actions. Written from its callers.
 */
class PairedDeviceItem(var device: com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice) : AbstractItem<PairedDeviceItem.ViewHolder>() {

    /** The holder showing this item now, if any (the list pushes new device data into it). */
    var viewHolder: ViewHolder? = null

    override val type: Int = R.id.fastadapter_paired_devices_item_id
    override val layoutRes: Int = R.layout.item_paired_device
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    class ViewHolder(view: View) : FastAdapter.ViewHolder<PairedDeviceItem>(view) {
        val iconView: ImageView = view.findViewById<ImageView>(R.id.ivIcon)!!
        val nameView: TextView = view.findViewById<TextView>(R.id.tvName)!!
        val subtitleView: TextView = view.findViewById<TextView>(R.id.tvSubtitle)!!
        val menuButton: ImageButton = view.findViewById<ImageButton>(R.id.btnMenu)!!

        override fun bindView(item: PairedDeviceItem, payloads: List<Any>) = bind(item)

        fun bind(item: PairedDeviceItem) {
            item.viewHolder = this
            val device = item.device
            val customName = DevicesDao().findByJid(device.jid.login)?.get(BaseDbDevice.customName)
            nameView.text = customName ?: device.name
            subtitleView.setText(if (device.isThisDevice) R.string.paired_devices_this_device else R.string.paired_devices_paired)
            iconView.setImageResource(
                when (device.deviceType) {
                    DeviceType.iPad, DeviceType.androidTablet -> R.drawable.ic_device_pairing_tablet_circled
                    DeviceType.mac, DeviceType.webDevice -> R.drawable.ic_device_pairing_desktop_circled
                    else -> R.drawable.ic_device_pairing_phone_circled
                }
            )
        }

        override fun unbindView(item: PairedDeviceItem) {
            if (item.viewHolder === this) item.viewHolder = null
        }
    }
}
