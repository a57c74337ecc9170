/*
 * Slides and fades the push-to-talk button on each frame. The fraction runs 0 to 1, or 1 to 0 when
 * reverse is set. The button moves up to 16dp along X in portrait or along Y otherwise, and its
 * alpha is 1 minus the fraction.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.ValueAnimator

import com.eldalix.android.ttmonitor.utils.AndroidUtils

class PSPushToTalkAnimatorListener(val fragment: PSPushToTalkFragment,
                                   val animator: ValueAnimator,
                                   val reverse: Boolean
) : ValueAnimator.AnimatorUpdateListener {
    public override fun onAnimationUpdate(animation: ValueAnimator) {
        // Cancel the animation and reset the button
        if (!(fragment.isAdded)) {
            animator.cancel()
            if ((fragment.isPortrait())) {
                fragment.binding.button.setTranslationX(0f)
            } else {
                fragment.binding.button.setTranslationY(0f)
            }
            fragment.binding.button.setAlpha(1f)
        }

        // Example: with reverse set and an animated value of 0.25, the fraction is 0.75, so the
        // button is offset 12dp and drawn at alpha 0.25.
        val fraction: Float = if (reverse) (1f - animation.getAnimatedValue() as Float) else animation.getAnimatedValue() as Float

        // Apply animation to views
        val translation: Float = AndroidUtils.dpToPx(16f).toFloat() * fraction

        // Apply animations to pushToTalkFragment
        if ((fragment.isPortrait())) {
            fragment.binding.button.setTranslationX(translation)
        } else {
            fragment.binding.button.setTranslationY(translation)
        }
        fragment.binding.button.setAlpha((1 - fraction))
    }
}
