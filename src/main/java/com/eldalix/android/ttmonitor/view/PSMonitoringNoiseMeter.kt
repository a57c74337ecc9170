package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import com.eldalix.android.ttmonitor.R

/** The noise meter of the parent station's station preview (same look as PSBabyNoiseMeter). */
class PSMonitoringNoiseMeter(context: Context, attrs: AttributeSet) : AbstractNoiseMeter(context, attrs) {
    init {
        // Runs after the superclass constructor, so the sizes and colours below are ready.
        setupView()
    }


    override fun getBallSizeInPx(): Int = resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_size)

    override fun getSpaceSizeInPx(): Int = resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_margin)

    override fun getActiveColor(): Int = R.color.ps_noise_meter_active

    override fun getInActiveColor(): Int = R.color.ps_noise_meter_inactive
}
