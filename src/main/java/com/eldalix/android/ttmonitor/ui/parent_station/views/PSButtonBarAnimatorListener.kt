/*
 * Animates the button bar on each frame, using the float the animator holds to set the mic
 * button's offset, scale and alpha and the light and primary buttons' alpha. Variant 0 fades the
 * buttons in and moves the mic button from an offset of view.margins to rest. Any other variant
 * runs the reverse.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.ValueAnimator

import com.eldalix.android.ttmonitor.databinding.ViewPsButtonsBarBinding

class PSButtonBarAnimatorListener(val animator: ValueAnimator, val view: PSButtonBarView, val variant: Int) : ValueAnimator.AnimatorUpdateListener {
    public override fun onAnimationUpdate(animation: ValueAnimator) {
        when (variant) {
            0 -> {
                val alpha: Float = animator.getAnimatedValue() as Float
                // Scale maps alpha 0..1 onto 0.5..1, so at alpha 0.5 the mic button is drawn at
                // 0.75 of its size.
                val scale: Float = alpha * 0.5f + 0.5f
                val alphaInv: Float = 1.0f - alpha
                val binding: ViewPsButtonsBarBinding = view.binding
                // Mic button
                binding.micButton.setTranslationX(alphaInv * view.margins[0])
                binding.micButton.setTranslationY(alphaInv * view.margins[1])
                binding.micButton.setScaleX(scale)
                binding.micButton.setScaleY(scale)
                binding.micButton.setAlpha(alpha)

                // Light button
                binding.lightButton.setAlpha(alpha)

                view.primaryButton.setAlpha(alpha)
            }
            else -> {
                val alpha: Float = animator.getAnimatedValue() as Float
                // Here scale falls from 1 to 0.5 as alpha rises, while the mic button drifts from
                // rest out to the margins offset.
                val scale: Float = 1.0f - 0.5f * alpha
                val alphaInv: Float = 1.0f - alpha
                val binding: ViewPsButtonsBarBinding = view.binding
                // Mic button
                binding.micButton.setTranslationX(alpha * view.margins[0])
                binding.micButton.setTranslationY(alpha * view.margins[1])
                binding.micButton.setScaleX(scale)
                binding.micButton.setScaleY(scale)
                binding.micButton.setAlpha(alphaInv)

                // Light button
                binding.lightButton.setAlpha(alphaInv)

                view.primaryButton.setAlpha(alphaInv)
            }
        }
    }
}
