/*
 * Draws a tinted solid circle and drives it with a 3600 ms value animator from 0 to 1 using a
 * fast-out-slow-in curve, with ViewAnimationUpdater receiving each frame. When the animator ends,
 * repeating decides whether startAnimation runs again or the view hides.
 */
package com.eldalix.android.ttmonitor.ui.settings.lullaby.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.ViewAnimationUpdater
import kotlin.jvm.JvmOverloads

class LullabyPlaybackAnimationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs, 0), Animator.AnimatorListener {

    private var animator : ValueAnimator? = null
    var repeating : Boolean = false
    val scaleFactor : Float = 23f / 36f

    init {
        setImageResource(R.drawable.circle_solid_color)
        imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_light))
        // Starts hidden; startAnimation itself does not change visibility.
        visibility = INVISIBLE
    }

    fun startAnimation() {
        // Listeners come off the old animator before cancel, since cancel reports an end to its
        // listeners, which would otherwise restart or hide this view.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator?.apply {
            duration = 3600
            interpolator = FastOutSlowInInterpolator()
            addListener(this@LullabyPlaybackAnimationView)
            addUpdateListener(
                    ViewAnimationUpdater(this@LullabyPlaybackAnimationView, 1))
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach, the animator's end no longer restarts or hides the view.
        animator?.removeAllListeners()
    }

    override fun onAnimationRepeat(animation: Animator) {
        // no-op
    }

    override fun onAnimationEnd(animation: Animator) {
        // Clearing repeating lets the current pass finish before the view hides.
        when(repeating) {
            true -> {
                startAnimation()
            }
            false -> {
                visibility = INVISIBLE
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        // no-op
    }

    override fun onAnimationStart(animation: Animator) {
        // no-op
    }

    companion object {
        const val INITIAL_STATE = 0
    }

}
