/*
 * Animates the command panel and its fab on each frame, choosing the effect by variant. Variant 0
 * fades the panel in while sliding it 24dp into place, vertically in portrait and horizontally
 * otherwise. Variant 1 brings the fab in from an offset of fragment.margins, and variant 2 sends
 * it back out. Any other variant fades and slides the panel away. The secondary constructor builds
 * variant 0.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.ValueAnimator

import com.eldalix.android.ttmonitor.utils.AndroidUtils

class PSCommandPanelAnimatorListener(val animator: ValueAnimator, val fragment: PSCommandPanelFragment, val variant: Int) : ValueAnimator.AnimatorUpdateListener {
    public override fun onAnimationUpdate(animation: ValueAnimator) {
        when (variant) {
            0 -> {
                // Frames are ignored while the fragment is not added.
                if (fragment.isAdded) {
                    val value: Float = animator.getAnimatedValue() as Float
                    if ((fragment.isPortrait())) {
                        fragment.binding.panel.setTranslationY(((1f - value) * AndroidUtils.dpToPx(24f)))
                    } else {
                        // In landscape the offset is negative: at value 0 the panel sits 24dp to
                        // the left, and at value 1 it is at rest.
                        fragment.binding.panel.setTranslationX(((value - 1f) * AndroidUtils.dpToPx(24f)))
                    }
                    // Fade in
                    fragment.binding.panel.setAlpha(value)
                }
            }
            1 -> {
                val value: Float = animator.getAnimatedValue() as Float
                fragment.binding.fab.setTranslationX(((1f - value) * fragment.margins[0]))
                fragment.binding.fab.setTranslationY(((1f - value) * fragment.margins[1]))
                fragment.binding.fab.setAlpha(value)
            }
            2 -> {
                val value: Float = animator.getAnimatedValue() as Float
                if (fragment.view == null) return


                fragment.binding.fab.setTranslationX((value * fragment.margins[0]))
                fragment.binding.fab.setTranslationY((value * fragment.margins[1]))
                fragment.binding.fab.setAlpha((1f - value))
            }
            else -> {
                val value: Float = animator.getAnimatedValue() as Float
                if (fragment.view == null) return

                if ((fragment.isPortrait())) {
                    fragment.binding.panel.setTranslationY((value * AndroidUtils.dpToPx(24f)))
                } else {
                    fragment.binding.panel.setTranslationX(((-value) * AndroidUtils.dpToPx(24f)))
                }

                fragment.binding.panel.setAlpha((1f - value))
                // Once a third of the hide has played, the fragment's panelAnimator is started. It
                // is not restarted while already started, and a null panelAnimator is skipped.
                if (value >= 1f / 3f) {
                    // Play panel animator if not already playing
                    if (fragment.panelAnimator?.isStarted() != true) {
                        fragment.panelAnimator?.start()
                    }
                }
            }
        }
    }

    public constructor(fragment: PSCommandPanelFragment, animator: ValueAnimator) : this(animator, fragment, 0) {
    }
}
