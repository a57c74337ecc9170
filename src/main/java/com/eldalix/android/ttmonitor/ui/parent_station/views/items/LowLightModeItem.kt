/*
 * A selectable list row for one low-light mode of the sender. On each bind it styles the row by
 * selection state and picks the label and icon from the mode.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.items

import android.content.res.ColorStateList
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ItemLowLightModeBinding
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode

class LowLightModeItem(
    val mode: LowLightMode
) : AbstractItem<RecyclerView.ViewHolder>() {

    /**
     * A view id serves as the int that marks this item type for the adapter.
     */
    override val type: Int = R.id.rvModes
    override val layoutRes: Int = R.layout.item_low_light_mode

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // The binding is recreated on every bind, and the holder keeps no view references.
        val itemBinding = ItemLowLightModeBinding.bind(holder.itemView)
        // A selected row gets a fully opaque background and a dark icon tint; an unselected row
        // gets a faded background at 0.2 alpha and a white tint.
        val color = if (isSelected) {
            itemBinding.modeBackground.alpha = 1F
            ContextCompat.getColor(holder.itemView.context, R.color.black_54)
        } else {
            itemBinding.modeBackground.alpha = 0.2F
            ContextCompat.getColor(holder.itemView.context, R.color.white)
        }
        itemBinding.ivModeIcon.imageTintList = ColorStateList.valueOf(color)
        // Both when expressions must cover every mode, so adding a mode requires a new label and
        // icon here.
        itemBinding.tvModeName.text = when (mode) {
            LowLightMode.OFF -> MyApp.appContext.getString(R.string.off)
            LowLightMode.AUTO -> MyApp.appContext.getString(R.string.auto)
        }
        itemBinding.ivModeIcon.setImageResource(when (mode) {
            LowLightMode.OFF -> R.drawable.ic_low_light_off
            LowLightMode.AUTO -> R.drawable.ic_low_light_auto
        }
        )
    }

    override fun getViewHolder(v: View): RecyclerView.ViewHolder {
        return ViewHolder(v)
    }

    /**
     * Holds no fields of its own, because bindView reads its views through the binding.
     */
    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view)
}
