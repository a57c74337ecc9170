/*
 * A vertical stack of a round action button and a subtitle, used as one cell of the menu's button
 * grid. setActive switches the button's background tint between the primary colour and the divider
 * colour. setDisplayMode changes only the subtitle's text colour, using white_70 in video mode and
 * black otherwise.
 */
package com.eldalix.android.ttmonitor.view.actionmenu

import android.app.Activity
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FabWithSubtitleBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView

class FabWithSubtitle(context: Activity) : LinearLayout(context), DisplayModeView {

    val binding: FabWithSubtitleBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.fab_with_subtitle, this, true)
        binding = FabWithSubtitleBinding.bind(this)
        orientation = VERTICAL
    }

    fun setSubtitle(subtitle: String){
        binding.subtitle.text = subtitle
    }

    fun setIcon(resId: Int){
        binding.actionButton.setImageResource(resId)
    }

    /**
     * Replaces the whole tint list with a single colour, so the button shows the same tint in
     * every state.
     */
    fun setActive(active: Boolean){
        if(active)
            binding.actionButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.parent_station_primary))
        else
            binding.actionButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.button_action_menu_divider_background))
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        if(displayMode == PSDisplayMode.VIDEO){
            binding.subtitle.setTextColor(ContextCompat.getColor(context, R.color.white_70))
        }else{
            binding.subtitle.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }
}
