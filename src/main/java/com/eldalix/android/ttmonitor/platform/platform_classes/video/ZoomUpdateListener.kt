package com.eldalix.android.ttmonitor.platform.platform_classes.video

import android.animation.ValueAnimator

/**
 * A step of the zoomable video's animations: a zoom (its animator first) scales towards the
 * target around the pivot; a fling (the view first) slides the picture by the slowing velocity.
 */
class ZoomUpdateListener(private val first: Any, private val second: Any) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        if (first is ZoomableVideoTextureView.ZoomAnimator) {
            val view = second as ZoomableVideoTextureView
            view.applyScale(first.startScale + first.scaleDelta * fraction, first.pivotX, first.pivotY, false)
        } else {
            val view = first as ZoomableVideoTextureView
            val fling = second as ZoomableVideoTextureView.FlingAnimator
            // One frame (16 ms) of the remaining velocity; scrolling distances run against it.
            view.translateWithinBounds(-fling.velocityX * fraction * FRAME_SECONDS, -fling.velocityY * fraction * FRAME_SECONDS)
        }
    }

    companion object {
        private const val FRAME_SECONDS = 0.016f
    }
}
