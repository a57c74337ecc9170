/*
 * Draws the push-to-talk button (type 2) with its own layout, which adds an amplitudes view.
 * bindHolder runs the base binding, then tints the background and sets the amplitudes view's
 * elevation by display mode. The amplitudes view is shown only while the item is selected. The
 * bound holder is kept in viewHolder so that outside code can reach the amplitudes view after
 * binding.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.items

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.PushToTalkAmplitudesView

/**
 * TALK_BUTTON is 2, which the base also uses as the identifier.
 */
class CommandPanelTalkItem(
    context: Context,
    displayMode: PSDisplayMode
) : CommandPanelSimpleButtonItem(TALK_BUTTON, context, displayMode) {
    override val layoutRes: Int
        get() = R.layout.view_command_panel_talk_item
    override fun getViewHolder(v: View): RecyclerView.ViewHolder = ViewHolder(v)

    override fun bindHolder(holder: CommandPanelSimpleButtonItem.ViewHolder, payloads: List<Any>) {
        super.bindHolder(holder, payloads)
        if (holder is ViewHolder) {
            val backgroundView = holder.background
            // Video mode uses the video background tint and no elevation; other modes use the
            // primary color and 4dp elevation.
            if (displayMode == PSDisplayMode.VIDEO) {
                backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                holder.amplitudesView.elevation = 0f
            } else {
                backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_base))
                holder.amplitudesView.elevation = AndroidUtils.dpToPx(4f).toFloat()
            }

            with(holder.amplitudesView) {
                // The qualifier is needed because inside with(holder.amplitudesView) a bare
                // isSelected would refer to the view's own selected state.
                if (this@CommandPanelTalkItem.isSelected) {
                    isVisible = true
                    // Reassign the background so that it is redrawn
                    val currentBackground = background
                    background = null
                    background = currentBackground
                } else {
                    isVisible = false
                }
            }
            // Set only when the holder is this class's type, after all views are configured.
            viewHolder = holder
        }
    }

    override fun createViewHolder(v: View): CommandPanelSimpleButtonItem.ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : CommandPanelSimpleButtonItem.ViewHolder(view) {
        val amplitudesView: PushToTalkAmplitudesView = view.findViewById<PushToTalkAmplitudesView>(R.id.viewAmplitudes)!!
    }

    /**
     * Null until the first bind; it then points at the most recently bound holder.
     */
    var viewHolder: ViewHolder? = null

    companion object {
        private const val TALK_BUTTON = 2
    }
}
