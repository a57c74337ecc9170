package com.eldalix.android.ttmonitor.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise with a progress from 0.0 to 1.0 (the time a command or the stop
 * button has run).
 */
class CircularTimedProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var progress = 0f
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private val bounds = RectF()

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun reset() {
        progress = 0f
        invalidate()
    }

    private var animator: ValueAnimator? = null

    /** The ring's diameter (pixels). */
    fun setSize(size: Int) {
        layoutParams = layoutParams?.apply {
            width = size
            height = size
        }
    }

    /** Fills the ring over a time of this length of which elapsed ms have already run. */
    fun start(duration: Long, elapsed: Long) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            addUpdateListener { setProgress(this@CircularTimedProgressView, it.animatedValue as Float) }
            start()
            currentPlayTime = elapsed.coerceIn(0L, duration)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, -90f, 360f * progress, false, paint)
    }

    companion object {
        @JvmStatic
        fun setProgress(view: CircularTimedProgressView, level: Float) {
            view.progress = level.coerceIn(0f, 1f)
            view.invalidate()
        }

        /** Shows the animated fraction of a running progress animation. */
        @JvmStatic
        fun applyAnimationProgress(view: CircularTimedProgressView, animator: ValueAnimator) {
            setProgress(view, animator.animatedFraction)
        }
    }
}
