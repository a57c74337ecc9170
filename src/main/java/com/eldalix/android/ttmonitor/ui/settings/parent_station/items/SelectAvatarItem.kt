/*
 * A selectable list row that shows one DbAvatar's picture and name. The checkmark shows only when
 * the item was built with selected set to true. Selection is fixed at construction, so changing it
 * means creating a new item. The identifier comes from the avatar's id, which lets FastAdapter
 * match each row to its avatar.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.view.AvatarImageView
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar

class SelectAvatarItem(
        val avatar: DbAvatar,
        val selected: Boolean
) : AbstractItem<SelectAvatarItem.ViewHolder>() {
    /**
     * This type id differs from ManageAvatarsItem's, although both rows use the same layout.
     */
    override val type: Int = R.id.fastadapter_paired_devices_item_id
    override val layoutRes: Int = R.layout.item_select_avatar

    // The identifier follows the avatar; setting it has no effect.
    override var identifier: Long
        get() = avatar.id
        set(value) {
        }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(v: View) : FastAdapter.ViewHolder<SelectAvatarItem>(v) {
        val avatarImage: AvatarImageView = v.findViewById(R.id.avatarImage)
        val avatarName: TextView = v.findViewById(R.id.avatarName)
        val checkbox: ImageView =
                v.findViewById(R.id.imgCheckbox)

        override fun bindView(item: SelectAvatarItem, payloads: List<Any>) {
            val avatar = item.avatar
            avatarName.text = avatar.name
            // setAvatar receives the whole DbAvatar, so drawing the picture is left to
            // AvatarImageView.
            avatarImage.setAvatar(avatar)
            // GONE rather than INVISIBLE, so an unselected row also gives up the checkbox's layout
            // space.
            checkbox.visibility = if (item.selected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: SelectAvatarItem) {
        }
    }
}
