/*
 * Renders one clothing color as a circular cell. The round button is tinted with the color's
 * primary value, and when the color has dots, a dot icon tinted with the dots color is laid over
 * it. Unlike the avatar items, it needs no cached preview and no Lottie view.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.dotsColor
import com.eldalix.android.ttmonitor.extensions.primaryColor
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor

class ClothingColorItem(
    val clothingColor: ClothingColor
) : AbstractItem<ClothingColorItem.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectedView: ImageView = itemView.findViewById(R.id.viewSelected) as ImageView
        val colorButton: FloatingActionButton = itemView.findViewById(R.id.skinColor)
        val image: ImageView = itemView.findViewById(R.id.ivImage)
    }

    /**
     * This type id differs from CheekItem's even though both inflate item_basic_circular, so the
     * adapter treats them as separate view types with separate holders.
     */
    override val type: Int
        get() = R.id.ivImage

    override val layoutRes: Int
        get() = R.layout.item_basic_circular

    override var isSelectable: Boolean
        get() = true
        set(value) {}

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.colorButton.backgroundTintList = ColorStateList.valueOf(clothingColor.primaryColor())
        holder.selectedView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        holder.image.run {
            // A zero dots color means the color has no dotted pattern
            if (clothingColor.dotsColor() != 0) {
                // The image and tint are set again on every visible bind, so a recycled holder
                // shows this color's dots and not the last ones.
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_color_dots)
                imageTintList = ColorStateList.valueOf(clothingColor.dotsColor())
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so cells with and without
                // dots keep the same layout.
                visibility = View.INVISIBLE
            }
        }
    }
}
