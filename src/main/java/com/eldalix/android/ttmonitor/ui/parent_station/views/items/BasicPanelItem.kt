/*
 * Models one selectable icon in a FastAdapter panel list, either the dashboard or the add-station
 * entry. The panel type fixes the icon, the view type and the identifier, and the selected flag
 * picks one of two tint pairs. bindView keeps the last bound holder, so applySelectedTint and
 * applyUnselectedTint can retint an item that is on screen. Before any bind, these two methods
 * only record the flag, and bindView applies it later.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R

class BasicPanelItem(
        val panelType: Type,
        private var selected: Boolean
) : AbstractItem<BasicPanelItem.ViewHolder>() {

    private var holder: ViewHolder? = null

    override val layoutRes = R.layout.view_basic_panel_item
    /**
     * The ordinal serves as both view type and identifier: DASHBOARD maps to 0 and ADD_STATION to
     * 1, so the two panels never share an id.
     */
    override val type = panelType.ordinal

    // The identifier is derived from the panel type and cannot be changed
    override var identifier: Long
        get() = panelType.ordinal.toLong()
        set(_) {}

    /**
     * The selected look is a white icon on a black_20 background tint. The background is an
     * ImageView too, so it is tinted through imageTintList as well.
     */
    fun applySelectedTint() {
        selected = true
        holder?.let {
            val iconTint = ColorStateList.valueOf(ContextCompat.getColor(
                    it.itemView.context,
                    R.color.white
            ))
            val backgroundTint = ColorStateList.valueOf(ContextCompat.getColor(
                    it.itemView.context,
                    R.color.black_20
            ))

            it.iconView.imageTintList = iconTint
            it.backgroundView.imageTintList = backgroundTint
        }

    }

    /**
     * The unselected look pairs icon_tint with the sub info bar background colour. Like the
     * selected path, it only records the flag when no holder is bound yet.
     */
    fun applyUnselectedTint() {
        selected = false
        holder?.let {
            val iconTint = ColorStateList.valueOf(ContextCompat.getColor(
                    it.itemView.context,
                    R.color.icon_tint
            ))
            val backgroundTint = ColorStateList.valueOf(ContextCompat.getColor(
                    it.itemView.context,
                    R.color.ps_sub_infobar_background
            ))

            it.iconView.imageTintList = iconTint
            it.backgroundView.imageTintList = backgroundTint
        }

    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        this.holder = holder

        // The when has no else branch, so any new Type constant must be given an icon here before
        // the code compiles.
        val iconRes = when (panelType) {
            Type.DASHBOARD -> R.drawable.ic_panel_dashboard
            Type.ADD_STATION -> R.drawable.ic_panel_add_station
        }
        holder.iconView.setImageResource(iconRes)

        // This runs on every bind, so a recycled view takes this item's tint instead of the one it
        // showed last.
        if(selected) {
            applySelectedTint()
        } else {
            applyUnselectedTint()
        }
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    enum class Type {
        DASHBOARD, ADD_STATION;
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws when the holder is created if the layout lacks either id.
         */
        val iconView: ImageView = itemView.findViewById(R.id.ivIcon)!!
        val backgroundView: ImageView = itemView.findViewById(R.id.ivBackground)!!
    }


}
