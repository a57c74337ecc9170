/*
 * Shows one skin color as a circular swatch in the customization list. It tints the button with
 * the color's int value and shows the selection marker only while the item is selected.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.toColorInt
import com.eldalix.ttm.backend.monitors.types.SkinColor

class SkinToneItem(private val skinColor: SkinColor) : AbstractItem<SkinToneItem.ViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_basic_circular
    /**
     * Reports the swatch button id as the view type, the same id as HairColorItem, which inflates
     * the same circular layout.
     */
    override val type: Int get() = viewId
    override var isEnabled: Boolean = true

    private val viewId = R.id.skinColor

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.colorButton.backgroundTintList = ColorStateList.valueOf(skinColor.toColorInt())
        holder.selectedView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    /**
     * Looks up both views once per holder; if the layout lacks either id, the cast throws when the
     * holder is built.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectedView = itemView.findViewById(R.id.viewSelected) as ImageView
        val colorButton = itemView.findViewById(R.id.skinColor) as FloatingActionButton
    }
}
