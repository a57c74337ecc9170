/*
 * Supplies a noise meter with the same ball size and spacing dimensions as PSBabyNoiseMeter but
 * with video-specific active and inactive colours, then calls setupView from its own init block.
 */
package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet

import com.eldalix.android.ttmonitor.R

class PSVideoNoiseMeter(context: Context, attrs: AttributeSet) :
    AbstractNoiseMeter(context, attrs) {
    init {
        // Runs after the superclass constructor, so the sizes and colours below are ready.
        setupView()
    }


    override fun getBallSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_size)
    }

    override fun getSpaceSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_margin)
    }

    /**
     * Returns a colour resource id rather than a resolved colour value, and getInActiveColor does
     * likewise.
     */
    override fun getActiveColor(): Int {
        return R.color.ps_noise_meter_video_active
    }

    override fun getInActiveColor(): Int {
        return R.color.ps_noise_meter_video_inactive
    }
}
