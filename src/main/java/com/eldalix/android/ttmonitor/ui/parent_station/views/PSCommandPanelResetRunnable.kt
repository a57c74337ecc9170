/*
 * Clears the selected flag of the item at index, which must be a CommandPanelSimpleButtonItem, and
 * notifies the adapter so that position is redrawn.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import com.eldalix.android.ttmonitor.ui.parent_station.views.items.CommandPanelSimpleButtonItem

class PSCommandPanelResetRunnable(val fragment: PSCommandPanelFragment, val index: Int) : Runnable {
    public override fun run() {
        val item: CommandPanelSimpleButtonItem = fragment.items[index] as CommandPanelSimpleButtonItem
        item.isSelected = false

        fragment.adapter.notifyAdapterItemChanged(index)
    }
}
