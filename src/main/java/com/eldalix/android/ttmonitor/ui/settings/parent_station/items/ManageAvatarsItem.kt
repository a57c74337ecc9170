/*
 * A fixed list row that always shows the manage-avatars icon and title, with its checkbox hidden.
 * It reuses the avatar selection layout. FastAdapter builds the ViewHolder from the inflated view
 * and calls bindView. bindView ignores the item, since this row has no data of its own.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.view.AvatarImageView

class ManageAvatarsItem() : AbstractItem<ManageAvatarsItem.ViewHolder>() {
    /**
     * The view type is the manageDogs id, not the id SelectAvatarItem uses, so FastAdapter keeps
     * the two kinds of row apart even though both inflate item_select_avatar.
     */
    override val type: Int = R.id.manageDogs
    override val layoutRes: Int = R.layout.item_select_avatar

    // The identifier is fixed; setting it has no effect.
    override var identifier: Long
        get() = Long.MAX_VALUE
        set(value) {
        }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(v: View) : FastAdapter.ViewHolder<ManageAvatarsItem>(v) {
        val avatarImage: AvatarImageView = v.findViewById(R.id.avatarImage)
        val avatarName: TextView = v.findViewById(R.id.avatarName)
        val checkbox: ImageView =
                v.findViewById(R.id.imgCheckbox)

        override fun bindView(item: ManageAvatarsItem, payloads: List<Any>) {
            // The shared layout contains the checkbox, so it must be hidden here; this row never
            // has a selected state.
            checkbox.visibility = View.GONE
            // Icon and title come from resources through the view's own context, so no item field
            // is needed.
            avatarImage.setImageDrawable(ContextCompat.getDrawable(avatarImage.context, R.drawable.ic_action_manage_avatars))
            avatarName.text = avatarName.context.getString(R.string.avatar_manage_title)
        }

        override fun unbindView(item: ManageAvatarsItem) {
        }
    }
}
