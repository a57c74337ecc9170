/*
 * Slides a ConnectedStationsView sideways while an animator runs, turning its float fraction into
 * pixels.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.ValueAnimator
import android.content.Context
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class StationsSlideListener(
    private val animator: ValueAnimator,
    private val view: ConnectedStationsView,
    private val context: Context
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Reads the stored animator, not the argument: fraction 0.5 on a 400 px wide view gives
        // 200, or -200 when right-to-left.
        val value = animator.animatedValue as Float * view.measuredWidth
        view.translationX = when {
            AndroidUtils.isRtl(context.resources) -> -value
            else -> value
        }
    }
}
