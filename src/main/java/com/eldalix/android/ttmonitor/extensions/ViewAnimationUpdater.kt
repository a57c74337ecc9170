/*
 * Applies each ValueAnimator frame to one of several custom views, with the branch chosen by the
 * type integer. The view is cast to the class that branch expects, so a wrong pairing fails on the
 * first frame. Every branch except 2 reads animatedValue as a Float and sets the view's properties
 * directly.
 */
package com.eldalix.android.ttmonitor.extensions

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import com.eldalix.android.ttmonitor.databinding.ViewJumpingDotsBinding
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable
import com.eldalix.android.ttmonitor.ui.settings.lullaby.views.LullabyPlaybackAnimationView
import com.eldalix.android.ttmonitor.ui.views.CircularTimedProgressView
import com.eldalix.android.ttmonitor.ui.views.JumpingDotsView
import com.eldalix.android.ttmonitor.ui.views.RatingCardView
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.VolumeWarningPopup
import com.eldalix.ttm.backend.common.core.system.PlatformThreading

class ViewAnimationUpdater(val view: View, val type: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (type) {
            0 -> {
                // Fades the dot out, keeps it hidden, then fades it back in.
                val dot = view as ImageView
                val value = animator.animatedValue as Float
                // toInt truncates, so 10.5 gives alpha (12 - 10.5) / 2 = 0.75 and 22.5 gives 1 -
                // 1.5 / 2 = 0.25. Values from 12 up to 22 are hidden, and values below 10 or from
                // 24 on stay opaque.
                val time = value.toInt()
                when (time) {
                    in 10..11 -> dot.alpha = (12.0f - value) / 2
                    in 12..21 -> dot.alpha = 0.0f
                    in 22..23 -> dot.alpha = 1.0f - (24.0f - value) / 2
                    else -> dot.alpha = 1.0f
                }
            }
            1 -> {
                val animationView = view as LullabyPlaybackAnimationView
                val pos = animator.animatedValue as Float

                // Scale goes from 1 at pos 0 to 3 at pos 1. Alpha stays 1 until pos reaches
                // scaleFactor and then falls linearly, so with scaleFactor 0.5 a pos of 0.75 gives
                // 0.5.
                val scale = 1.0f + pos * 2.0f
                val alpha = if (pos < animationView.scaleFactor) {
                    1.0f
                } else {
                    1.0f - (pos - animationView.scaleFactor) / (1.0f - animationView.scaleFactor)
                }
                animationView.scaleX = scale
                animationView.scaleY = scale
                animationView.alpha = alpha
            }
            2 -> {
                val progressView = view as CircularTimedProgressView
                // Nothing is drawn here; the animator is handed to a runnable posted through
                // PlatformThreading.
                PlatformThreading.post(ParentStationTaskRunnable(progressView, 7, animator))
            }
            3 -> {
                val dotsView = view as JumpingDotsView
                val value = animator.animatedValue as Float
                // The same curve is sampled one and two units back, so dots two and three repeat
                // dot one's motion with a lag.
                val offset1 = JumpingDotsView.dotOffset(value)
                val offset2 = JumpingDotsView.dotOffset(value - 1.0f)
                val offset3 = JumpingDotsView.dotOffset(value - 2.0f)
                val binding: ViewJumpingDotsBinding = dotsView.binding
                binding.dot1.translationY = offset1
                binding.dot2.translationY = offset2
                binding.dot3.translationY = offset3
            }
            4 -> {
                val cardView = view as RatingCardView
                val cardAlpha = animator.animatedValue as Float
                // Visibility changes only on a transition. The card slides up while fading in, and
                // an alpha of 0.5 leaves it 32dp low.
                if (cardAlpha > 0.0f && cardView.visibility != View.VISIBLE) {
                    cardView.visibility = View.VISIBLE
                } else if (cardAlpha == 0.0f && cardView.visibility == View.VISIBLE) {
                    cardView.visibility = View.GONE
                }
                cardView.alpha = cardAlpha
                cardView.translationY = (1.0f - cardAlpha) * AndroidUtils.dpToPx(64f)
            }
            else -> {
                val popup = view as VolumeWarningPopup
                val alpha = animator.animatedValue as Float
                popup.alpha = alpha
                // Only an alpha of exactly 0 hides the popup, and INVISIBLE keeps its layout
                // space.
                if (alpha == 0f) {
                    popup.visibility =  View.INVISIBLE
                }
            }
        }
    }
}
