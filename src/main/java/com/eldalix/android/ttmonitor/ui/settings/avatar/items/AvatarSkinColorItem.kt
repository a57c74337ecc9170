/*
 * Wraps one SkinColor as a FastAdapter list item. The adapter builds a ViewHolder from
 * item_skin_color, and bindView tints the button with the skin color. It shows the selection
 * marker only when the item's isSelected is true.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.items

import android.content.res.ColorStateList
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.toColor
import com.eldalix.ttm.backend.monitors.types.SkinColor
import android.widget.ImageView

class AvatarSkinColorItem(val skinColor: SkinColor) : AbstractItem<AvatarSkinColorItem.ViewHolder>() {

    /**
     * Every instance returns the same id, so all skin color items share one view type and can
     * reuse each other's holders.
     */
    override val type: Int
        get() = R.id.skinColor

    override val layoutRes: Int
        get() = R.layout.item_skin_color

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        with(holder) {
            colorButton.backgroundTintList =
                ColorStateList.valueOf(skinColor.toColor())
            // INVISIBLE rather than GONE keeps the row size the same whether or not it is
            // selected.
            selectedIndicator.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // The !! makes a missing view throw when the holder is created rather than later when it
        // is bound.
        val colorButton = itemView.findViewById<FloatingActionButton>(R.id.skinColor)!!
        val selectedIndicator = itemView.findViewById<ImageView>(R.id.viewSelected)!!
    }
}
