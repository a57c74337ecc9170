/*
 * Applies each animation frame to a ButtonProgressView, and the kind picks the property. Kinds 0
 * and 3 set the fading view's alpha, and kinds 1 and 4 set the expanding view's alpha. Kind 2 or
 * any other value sets the expanding view's width.
 */
package app.ui.callbacks

import android.animation.ValueAnimator
import android.view.View
import com.eldalix.android.ttmonitor.view.ButtonProgressView

class ButtonProgressAnimatorListener(
    val view: ButtonProgressView,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Animated values must be Float for the alpha kinds and Int for the width kinds, or the casts
     * throw ClassCastException.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val binding = view.binding
                binding.fadingView.setAlpha(animation.animatedValue as Float)
            }
            1 -> {
                val binding = view.binding
                binding.expandingView.setAlpha(animation.animatedValue as Float)
            }
            2 -> {
                val binding = view.binding
                val layoutParams = binding.expandingView.layoutParams
                layoutParams.width = animation.animatedValue as Int
                // The width was changed on the existing params object, so setting it back is what
                // triggers a new layout.
                binding.expandingView.setLayoutParams(layoutParams)
            }
            3 -> {
                val binding = view.binding
                binding.fadingView.setAlpha(animation.animatedValue as Float)
                // Only an exact 0f sets GONE, which also frees the view's layout space.
                if (animation.animatedValue as Float == 0f) {
                    binding.fadingView.setVisibility(View.GONE)
                }
            }
            4 -> {
                val binding = view.binding
                binding.expandingView.setAlpha(animation.animatedValue as Float)
            }
            else -> {
                val binding = view.binding
                val layoutParams = binding.expandingView.layoutParams
                layoutParams.width = animation.animatedValue as Int
                binding.expandingView.setLayoutParams(layoutParams)
            }
        }
    }
}
