/*
 * Base FastAdapter item for the parent-station command panel buttons. bindView casts the holder to
 * this ViewHolder and hands it to bindHolder. Subclasses override bindHolder and call super first.
 * The base sets the label color by display mode and fully fills only the manage (3) and command
 * (4) buttons. getViewHolder delegates to createViewHolder, which subclasses override to add
 * views. The type doubles as identifier unless a subclass overrides it.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.items

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode

/**
 * type selects the when branch in bindHolder and, by default, the identifier.
 */
open class CommandPanelSimpleButtonItem(
    final override val type: Int,
    val context: Context,
    val displayMode: PSDisplayMode
) : AbstractItem<RecyclerView.ViewHolder>() {
    override val layoutRes: Int
        get() = R.layout.view_command_panel_simple_button_item
    override fun getViewHolder(v: View): RecyclerView.ViewHolder = createViewHolder(v)

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast holds because getViewHolder always builds a holder through createViewHolder,
        // whose overrides all return subclasses of this ViewHolder.
        bindHolder(holder as ViewHolder, payloads)
    }

    open fun bindHolder(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val labelView = holder.nameLabel
        // Video mode uses white label text; other modes use the subtitle color.
        if (displayMode == PSDisplayMode.VIDEO) {
            labelView.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            labelView.setTextColor(ContextCompat.getColor(context, R.color.subtitle_text_color))
        }

        val backgroundView = holder.background
        val iconView = holder.icon

        // Any other type, such as the 1, 2 and 5 passed by subclasses, gets only the text color
        // here.
        when (type) {
            // Manage button
            3 -> {
                holder.icon.setImageResource(
                    R.drawable.ic_more_horizontal
                )
                if (displayMode == PSDisplayMode.VIDEO) {
                    backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                    holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                } else {
                    backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_translucent_background))
                    holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.icon_tint))
                }
                labelView.text = context.getString(R.string.button_manage)
            }
            // Command button
            4 -> {
                if (displayMode == PSDisplayMode.VIDEO) {
                    backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                } else {
                    backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_base))
                }
                labelView.text = context.getString(R.string.button_command)
                iconView.setImageResource(R.drawable.ic_action_command)
            }
        }
    }

    /**
     * Two items of the same type share an identifier unless a subclass overrides this.
     */
    override var identifier: Long
        get() {
            return type.toLong()
        }
        // The identifier is derived from the type and cannot be set
        set(value) {
        }

    /**
     * Hook for subclasses to build a holder with extra views; getViewHolder goes through it.
     */
    open fun createViewHolder(v: View): ViewHolder = ViewHolder(v)

    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Each layoutRes used with this holder must contain these three ids, or the !! throws
        // while the holder is built.
        val background: View = view.findViewById<View>(R.id.viewItemBackground)!!
        val icon: ImageView = view.findViewById<ImageView>(R.id.ivCommandIcon)!!
        val nameLabel: TextView = view.findViewById<TextView>(R.id.tvCommandName)!!
    }
}
