/*
 * A FastAdapter list row that shows one DbAvatar's picture and name, with a check mark when the
 * avatar is selected. The adapter inflates layoutRes, wraps it through getViewHolder and calls
 * bindView to fill the views from the item. Selection is fixed when the item is built, so showing
 * a change means replacing the item.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.view.AvatarImageView
import com.eldalix.ttm.backend.model.DbAvatar

class SelectDogItem(val avatar: DbAvatar, val selected: Boolean) : AbstractItem<SelectDogItem.ViewHolder>() {
    inner class ViewHolder(view: View) : FastAdapter.ViewHolder<SelectDogItem>(view) {
        val avatarView = view.findViewById<AvatarImageView>(R.id.avatarImage)
        val nameView = view.findViewById<TextView>(R.id.avatarName)
        val checkBox = view.findViewById<ImageView>(R.id.imgCheckbox)

        override fun bindView(item: SelectDogItem, payloads: List<Any>) {
            nameView.text = item.avatar.y()
            avatarView.setAvatar(item.avatar)
            // GONE rather than INVISIBLE, so an unselected row reserves no room for the check
            // mark.
            checkBox.visibility = if (item.selected) View.VISIBLE else View.GONE
        }

        /**
         * Nothing to clear, since bindView overwrites every view on the next bind.
         */
        override fun unbindView(item: SelectDogItem) {}
    }

    // The identifier always comes from the avatar; attempts to set it are ignored
    override var identifier: Long
        get() = avatar.u()
        set(value) {}
    /**
     * FastAdapter uses this as the view type when recycling holders.
     */
    override val type: Int
        get() = R.id.fastadapter_paired_devices_item_id
    override val layoutRes: Int
        get() = R.layout.item_select_avatar
    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)
}
