/*
 * Shows the muted or low-volume notice as one text with a leading icon, styled for the video or
 * normal parent-station display. The layout is inflated into the view itself and bound once.
 * setDisplayMode then swaps the text colour, background and icon, while the text and click action
 * are set from outside through binding.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.infobars

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsSubinfobarMutedBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView

class PSMutedView(context: Context) : LinearLayout(context), DisplayModeView {
    val binding: ViewPsSubinfobarMutedBinding

    init {
        // Passing this as the root attaches the layout's views to this LinearLayout, which is why
        // bind(this) on the next line can find them.
        inflate(context, R.layout.view_ps_subinfobar_muted, this)
        binding = ViewPsSubinfobarMutedBinding.bind(this)
    }

    /**
     * VIDEO gets the white text, video background and video icon; any other mode value gets the
     * normal styling.
     */
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        if (displayMode == PSDisplayMode.VIDEO) {
            val mutedIcon = AppCompatResources.getDrawable(context, R.drawable.ic_ps_infobar_muted_video)
            binding.mutedText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.mutedText.background =
                    ContextCompat.getDrawable(context, R.drawable.ps_sub_infobar_background_video)
            binding.mutedText.setCompoundDrawablesWithIntrinsicBounds(mutedIcon, null, null, null)
        } else {
            val mutedIcon = AppCompatResources.getDrawable(context, R.drawable.ic_ps_infobar_muted)
            binding.mutedText.setTextColor(
                    ContextCompat.getColor(context, R.color.subtitle_text_color)
            )
            binding.mutedText.background =
                    ContextCompat.getDrawable(context, R.drawable.ps_sub_infobar_background)
            binding.mutedText.setCompoundDrawablesWithIntrinsicBounds(mutedIcon, null, null, null)
        }
    }
}
