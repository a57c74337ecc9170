/*
 * Throttles animator updates so the bound animation view's progress is set at most once per 33 ms,
 * using a timestamp kept on the owning view.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.animation.ValueAnimator

import com.eldalix.android.ttmonitor.ui.baby_station.BSBottomBarView

class LottieProgressListener(private val view: BSBottomBarView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val now = System.currentTimeMillis()
        // For example, after an update accepted at 80 ms, one at 100 ms is dropped and one at 113
        // ms is applied.
        if (now - view.lastProgressUpdate >= 33) {
            view.lastProgressUpdate = now
            view.binding.animationView.setProgress(animator.animatedValue as Float)
        }
    }
}
