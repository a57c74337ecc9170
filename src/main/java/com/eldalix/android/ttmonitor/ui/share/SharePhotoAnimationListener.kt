/*
 * Drives the shutter from a ValueAnimator whose animated value must be a Float, or the cast
 * throws.
 */
package com.eldalix.android.ttmonitor.ui.share

import android.animation.ValueAnimator

// Moves the two shutter halves apart in opposite directions.
class SharePhotoAnimationListener(
        val distance: Int,
        val fragment: SharePhotoFragment
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        // Each half travels half the distance: distance 800 at value 0.5 gives y = 200, so top is
        // at -200 and bottom at 200.
        val y = (distance / 2.0f * value)

        fragment.binding.shutterTop.translationY = -(y)
        fragment.binding.shutterBottom.translationY = (y)
    }
}
