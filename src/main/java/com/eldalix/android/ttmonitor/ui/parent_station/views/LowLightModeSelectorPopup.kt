package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPopupLowLightSelectorBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.items.LowLightModeItem
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode

/**
 * The low-light mode selector of the video preview: one row per mode, the selected one
 * highlighted; a tap selects that mode on the baby station's camera.
 */
class LowLightModeSelectorPopup(context: Context) : BaseSelectorPopup(context, null, 0, 0) {

    private val itemAdapter = ItemAdapter<LowLightModeItem>()
    private val adapter = FastAdapter.with(itemAdapter)
    private var onModeSelected: ((LowLightMode) -> Unit)? = null

    override val popupView: View
        get() = (binding as ViewPopupLowLightSelectorBinding).rvModes

    override val viewId = R.id.lowLightSelectorContainer

    override fun createBinding(): ViewBinding = ViewPopupLowLightSelectorBinding.bind(this)

    override fun inflateLayout(inflater: LayoutInflater) {
        inflater.inflate(R.layout.view_popup_low_light_selector, this, true)
    }

    /** Shows the mode the baby station's camera uses now. */
    fun setLowLightModeSelected(mode: LowLightMode) {
        itemAdapter.adapterItems.forEachIndexed { index, item ->
            item.isSelected = item.mode == mode
            adapter.notifyItemChanged(index)
        }
    }

    class Builder : BaseSelectorPopup.Builder() {
        var selectedMode: LowLightMode = LowLightMode.OFF
        var onModeSelected: ((LowLightMode) -> Unit)? = null

        override fun build(context: Context): BaseSelectorPopup =
            LowLightModeSelectorPopup(context).apply {
                onModeSelected = this@Builder.onModeSelected
                val list = (binding as ViewPopupLowLightSelectorBinding).rvModes
                list.layoutManager = LinearLayoutManager(context)
                list.adapter = adapter
                itemAdapter.set(LowLightMode.values().map { LowLightModeItem(it) })
                setLowLightModeSelected(selectedMode)
                adapter.onClickListener = { _, _, item, _ ->
                    setLowLightModeSelected(item.mode)
                    onModeSelected?.invoke(item.mode)
                    true
                }
            }
    }
}
