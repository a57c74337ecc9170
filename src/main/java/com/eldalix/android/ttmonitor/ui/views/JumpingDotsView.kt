package com.eldalix.android.ttmonitor.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.eldalix.android.ttmonitor.databinding.ViewJumpingDotsBinding
import com.eldalix.android.ttmonitor.extensions.ViewAnimationUpdater

/**
 * Three dots that jump one after another while something loads (a command being sent).
 */
class JumpingDotsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val dots = List(3) { View(context) }
    val binding = ViewJumpingDotsBinding(this, dots[0], dots[1], dots[2])
    var animator: ValueAnimator? = null

    init {
        orientation = HORIZONTAL
        val size = (6 * resources.displayMetrics.density).toInt()
        dots.forEachIndexed { index, dot ->
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFFFFFFFF.toInt()) }
            addView(dot, LayoutParams(size, size).apply { if (index > 0) marginStart = size / 2 })
        }
    }

    fun setDotsColor(color: Int) {
        dots.forEach { (it.background as GradientDrawable).setColor(color) }
    }

    fun startJumping() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 3f).apply {
            duration = 900L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener(ViewAnimationUpdater(this@JumpingDotsView, 3))
            start()
        }
    }

    fun stopJumping() {
        animator?.cancel()
        animator = null
        dots.forEach { it.translationY = 0f }
    }

    override fun onDetachedFromWindow() {
        stopJumping()
        super.onDetachedFromWindow()
    }

    companion object {
        /** How high a dot is (0 to 1) at a point of the jump cycle: up and down within one unit. */
        @JvmStatic
        fun dotOffset(value: Float): Float =
            if (value < 0f || value > 1f) 0f else (if (value < 0.5f) value * 2f else (1f - value) * 2f)
    }
}
