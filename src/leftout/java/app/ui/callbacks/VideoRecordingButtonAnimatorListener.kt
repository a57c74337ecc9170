/*
 * Drives a VideoRecordingButton from a ValueAnimator, and the constructor's argument order picks
 * the mode. Animator first fades the button in while sliding it into place. Button first updates
 * its circular progress indicator.
 */
package app.ui.callbacks

import android.animation.ValueAnimator
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.VideoRecordingButton

class VideoRecordingButtonAnimatorListener private constructor(
    val kind: Int,
    val button: VideoRecordingButton,
    val animator: ValueAnimator
) : ValueAnimator.AnimatorUpdateListener {

    constructor(animator: ValueAnimator, button: VideoRecordingButton) : this(0, button, animator)

    constructor(button: VideoRecordingButton, animator: ValueAnimator) : this(1, button, animator)

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                // Reads the stored animator, not the callback argument. Alpha 0.5 gives a
                // translationY of 8 dp, and alpha 1 gives 0.
                val alpha = animator.animatedValue as Float
                this.button.setAlpha(alpha)
                this.button.setTranslationY((1.0f - alpha) * AndroidUtils.dpToPx(16.0f))
            }
            else -> {
                val nextAnimatedValue = animation.animatedValue as Float
                // Remaining time as a fraction of the duration: 1500 ms left of 3000 ms gives 0.5.
                val currentAnimationTime = button.remainingMillis.toFloat() / animator.duration
                val easedProgress =
                    android.support.v4.media.a_2.a(1.0f, currentAnimationTime, nextAnimatedValue, currentAnimationTime)
                val circularProgressIndicator: CircularProgressIndicator =
                    this.button.binding.progressIndicator
                // Scaled to the indicator's max and truncated, so 0.456 with max 100 gives 45.
                circularProgressIndicator.setProgress((easedProgress * circularProgressIndicator.max).toInt())
            }
        }
    }
}
