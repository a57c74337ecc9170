/*
 * Draws a low-light sub info bar with a background, title, icon and arrow, colored for normal or
 * video display. The icon drawable comes from iconResId, and the mode applied last is kept in
 * currentDisplayMode.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.infobars

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsSubinfobarLowLightBinding
import com.eldalix.android.ttmonitor.extensions.setTintedImage
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView

class PSLowLightView(context: Context) : ConstraintLayout(context, null, 0, 0), DisplayModeView {

    /**
     * Read only inside setDisplayMode, so changing this value redraws nothing until setDisplayMode
     * runs again, for example with currentDisplayMode.
     */
    var iconResId = R.drawable.ic_low_light_auto
    var currentDisplayMode = PSDisplayMode.NORMAL
    val binding: ViewPsSubinfobarLowLightBinding = ViewPsSubinfobarLowLightBinding.bind(
        LayoutInflater
            .from(context)
            .inflate(R.layout.view_ps_subinfobar_low_light, this, true)
    )

    /**
     * The constructor never calls this method, so the layout's own colors show until the first
     * call. Each call resets the background, the title color and both icon tints.
     */
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        currentDisplayMode = displayMode

        when (displayMode) {
            PSDisplayMode.NORMAL -> {
                binding.background.setImageResource(R.drawable.ps_sub_infobar_background)
                binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.subtitle_text_color))
                binding.ivIcon.setTintedImage(iconResId, R.color.subtitle_text_color)
                binding.ivMoreArrow.setTintedImage(R.drawable.ic_arrow_right, R.color.subtitle_text_color)
            }
            PSDisplayMode.VIDEO -> {
                binding.background.setImageResource(R.drawable.ps_sub_infobar_background_video)
                binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.white))
                binding.ivIcon.setTintedImage(iconResId, R.color.white)
                binding.ivMoreArrow.setTintedImage(R.drawable.ic_arrow_right, R.color.white)
            }
        }
    }
}
