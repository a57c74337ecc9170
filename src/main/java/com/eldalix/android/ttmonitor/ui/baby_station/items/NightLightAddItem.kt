/*
 * Non-selectable item that shows the add tile from its own layout, with a plain view holder and no
 * binding logic. The isSelectable setter ignores writes, so selection can never be switched on.
 */
package com.eldalix.android.ttmonitor.ui.baby_station.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R

class NightLightAddItem() : AbstractItem<RecyclerView.ViewHolder>() {

    override val type: Int
        get() = R.id.ivAddIcon

    override val layoutRes: Int
        get() = R.layout.view_night_light_add_item

    override var isSelectable: Boolean
        get() = false
        set(value) {}

    override fun getViewHolder(view: View) = ViewHolder(view)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
