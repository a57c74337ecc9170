/*
 * Draws a motion-error sub info bar whose background and motion icon switch between a
 * subtitle-colored normal look and a white video look.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.infobars

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsSubinfobarMotionErrorBinding
import com.eldalix.android.ttmonitor.extensions.setTintedImage
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView

class PSMotionErrorView(context: Context) : ConstraintLayout(context, null, 0, 0), DisplayModeView {

    /**
     * With attachToRoot set to true, the binding's root is this view itself.
     */
    val binding: ViewPsSubinfobarMotionErrorBinding = ViewPsSubinfobarMotionErrorBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.view_ps_subinfobar_motion_error, this, true)
    )

    /**
     * Unlike the low-light bar, this view stores no mode and its icon is fixed, so only the
     * background and icon tint change. Nothing is styled until the first call.
     */
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        when (displayMode) {
            PSDisplayMode.NORMAL -> {
                binding.background.setImageResource(R.drawable.ps_sub_infobar_background)
                binding.ivMotion.setTintedImage(
                    R.drawable.ic_settings_motion_detection,
                    R.color.subtitle_text_color
                )
            }
            PSDisplayMode.VIDEO -> {
                binding.background.setImageResource(R.drawable.ps_sub_infobar_background_video)
                binding.ivMotion.setTintedImage(R.drawable.ic_settings_motion_detection, R.color.white)
            }
        }
    }
}
