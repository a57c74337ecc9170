/*
 * Shows one hair color as a circular swatch in the customization list. bindView tints the button
 * with the color's int value, shows the selection marker while the item is selected, and toggles
 * an outline that only the brunette swatch can display.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.isNightMode
import com.eldalix.android.ttmonitor.extensions.toColorInt
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.HairColor

class HairColorItem(private val hairColor: HairColor) : AbstractItem<HairColorItem.ViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_basic_circular
    /**
     * The swatch button's id serves as the view type, the same id SkinToneItem reports with the
     * same circular layout.
     */
    override val type: Int get() = viewId
    override var isEnabled: Boolean = true

    private val viewId = R.id.skinColor

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.colorButton.backgroundTintList = ColorStateList.valueOf(hairColor.toColorInt())
        holder.selectedView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        // For example, BRUNETTE shows the outline in day mode and hides it at night, and every
        // other color hides it in both modes.
        val resConfig = holder.itemView.context.resources.configuration
        // Brunette swatch gets an outline outside night mode
        holder.outlineView.isVisible = hairColor == HairColor.BRUNETTE && !resConfig.isNightMode()
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectedView = itemView.findViewById(R.id.viewSelected) as ImageView
        val colorButton = itemView.findViewById(R.id.skinColor) as FloatingActionButton
        val outlineView = itemView.findViewById(R.id.viewOutline) as ImageView
    }
}
