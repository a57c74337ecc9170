package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

/**
 * A row of balls that shows a noise level: of [BALL_COUNT] balls, the share the level (0 to 1)
 * gives is lit in the active colour, the rest in the inactive one. Subclasses give the colours and
 * sizes; [setupView] builds the balls.
 */
abstract class AbstractNoiseMeter(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val balls = ArrayList<ImageView>()

    /** The level last shown, 0 to 1. */
    var noiseLevel = 0.0
        private set

    abstract fun getActiveColor(): Int

    abstract fun getInActiveColor(): Int

    abstract fun getBallSizeInPx(): Int

    abstract fun getSpaceSizeInPx(): Int

    /** Tints a lit ball; the sensitivity set-up colours the balls past the threshold apart. */
    open fun tintBall(ballIndex: Int, imageView: ImageView) {
        imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, getActiveColor()))
    }

    fun setupView() {
        orientation = HORIZONTAL
        removeAllViews()
        balls.clear()
        val size = getBallSizeInPx()
        for (i in 0 until BALL_COUNT) {
            val ball = ImageView(context).apply {
                setImageDrawable(GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(ContextCompat.getColor(context, android.R.color.white))
                    setSize(size, size)
                })
            }
            addView(ball, LayoutParams(size, size).apply { if (i > 0) marginStart = getSpaceSizeInPx() })
            balls.add(ball)
        }
        setNoiseLevel(noiseLevel)
    }

    fun setup() = setupView()

    /** Lights the balls for [level] (0 to 1): 0.5 lights half of them, rounded up. */
    fun setNoiseLevel(level: Double) {
        noiseLevel = level.coerceIn(0.0, 1.0)
        val lit = Math.ceil(noiseLevel * BALL_COUNT).toInt()
        balls.forEachIndexed { index, ball ->
            if (index < lit) {
                tintBall(index, ball)
            } else {
                ball.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, getInActiveColor()))
            }
        }
    }

    companion object {
        const val BALL_COUNT = 5
    }
}
