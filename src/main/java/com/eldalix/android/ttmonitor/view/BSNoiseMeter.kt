/*
 * Supplies AbstractNoiseMeter with colour resource IDs and ball and gap dimensions, then calls
 * setupView from init so the base class builds the meter with these values.
 */
package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import com.eldalix.android.ttmonitor.R

class BSNoiseMeter(
    context: Context, attrs: AttributeSet
) : AbstractNoiseMeter(context, attrs) {
    init {
        setupView()
    }
    override fun getActiveColor(): Int {
        return R.color.bs_noise_meter_active
    }

    override fun getInActiveColor(): Int {
        return R.color.bs_noise_meter_inactive
    }

    /**
     * Sizes are read as pixel dimensions from resources, so they follow screen density.
     */
    override fun getBallSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_size)
    }

    override fun getSpaceSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_margin)
    }
}
