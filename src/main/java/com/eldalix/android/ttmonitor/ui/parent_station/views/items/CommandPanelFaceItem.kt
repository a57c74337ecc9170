/*
 * Draws the face button (type 1) with the base layout. Selection swaps both the background
 * drawable and the icon tint. bindHolder runs the base binding first, which only sets the label's
 * text color for type 1, then sets this button's own label and icon on every bind. isLoading is
 * read only while binding, so a change to it shows only after the item is bound again.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.items

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.views.JumpingDotsView

/**
 * Type 1 also becomes the identifier through the base class.
 */
class CommandPanelFaceItem(
    context: Context,
    displayMode: PSDisplayMode
) : CommandPanelSimpleButtonItem(1, context, displayMode) {
    override val layoutRes: Int = R.layout.view_command_panel_simple_button_item
    override fun getViewHolder(v: View): RecyclerView.ViewHolder = ViewHolder(v)

    override fun createViewHolder(v: View): CommandPanelSimpleButtonItem.ViewHolder = ViewHolder(v)

    override fun bindHolder(holder: CommandPanelSimpleButtonItem.ViewHolder, payloads: List<Any>) {
        super.bindHolder(holder, payloads)

        val backgroundView = holder.background
        val iconView = holder.icon

        // Selected uses the active background with a dark icon; unselected uses the inactive
        // background with a white icon.
        if (isSelected) {
            holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_54))
            backgroundView.setBackgroundResource(R.drawable.bg_command_item)
        } else {
            holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            backgroundView.setBackgroundResource(R.drawable.bg_command_item_inactive)
        }

        // The base when block has no case for type 1, so the label and icon are set only here.
        val label = context.getString(R.string.button_face)
        val labelView = holder.nameLabel
        labelView.text = label
        iconView.setImageResource(R.drawable.ic_action_face)

        // Only this class's holder has the dots; they are white in both display modes.
        if (holder is ViewHolder) {
            val loadingDots = holder.loadingDots
            loadingDots.setDotsColor(ContextCompat.getColor(context, R.color.white))

            // The label is made invisible, not gone, so the dots take its place without changing
            // the button's size.
            if (isLoading) {
                labelView.isInvisible = true
                loadingDots.isVisible = true
                loadingDots.startJumping()
            } else {
                labelView.isVisible = true
                loadingDots.isInvisible = true
            }
        }
    }

    inner class ViewHolder(view: View) : CommandPanelSimpleButtonItem.ViewHolder(view) {
        val loadingDots: JumpingDotsView = view.findViewById<JumpingDotsView>(R.id.viewLoadingDots)!!
    }

    /**
     * Takes effect only at the next bindHolder call.
     */
    var isLoading = false
}
