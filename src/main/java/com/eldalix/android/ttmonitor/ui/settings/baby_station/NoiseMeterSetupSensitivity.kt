/*
 * Noise meter for the sensitivity setup screen that supplies AbstractNoiseMeter with its colours
 * and ball sizes. Balls from index 2 upward are tinted with a threshold colour, and the rest with
 * the active colour.
 */
package com.eldalix.android.ttmonitor.ui.settings.baby_station

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.view.AbstractNoiseMeter

class NoiseMeterSetupSensitivity(context: Context, attrs: AttributeSet) : AbstractNoiseMeter(context, attrs) {

    init {
        setup()
    }

    /**
     * Returns a colour resource id, not a colour value; tintBall resolves it through
     * ContextCompat.getColor.
     */
    override fun getActiveColor(): Int {
        return R.color.bs_noise_meter_settings_active
    }

    override fun getInActiveColor(): Int {
        return R.color.bs_noise_meter_settings_inactive
    }

    override fun tintBall(ballIndex: Int, imageView: ImageView) {
        // Indices 0 and 1 get the active tint, and any index of 2 or higher gets the threshold
        // tint.
        if (ballIndex >= 2) {
            imageView.imageTintList = ColorStateList.valueOf(
                (ContextCompat.getColor(context, R.color.bs_noise_meter_settings_treshold))
            )
        } else {
            imageView.imageTintList = ColorStateList.valueOf(
                (ContextCompat.getColor(context, getActiveColor()))
            )
        }
    }

    override fun getBallSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.bs_noise_meter_ball_size)
    }

    override fun getSpaceSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.bs_noise_meter_ball_margin)
    }
}
