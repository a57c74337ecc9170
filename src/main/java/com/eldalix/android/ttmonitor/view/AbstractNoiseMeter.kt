package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

/**
 * A row of balls that shows a noise level: from the start, as many balls take the active colour
 * as the level fills (0.0 none, 1.0 all). Subclasses give the ball and gap sizes and the two
 * colours (resource ids).
 */
abstract class AbstractNoiseMeter(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** The level last shown, 0.0 to 1.0. */
    var noiseLevel = 0.0
        private set

    /** How many balls are active now. */
    val activeBalls: Int
        get() = (0 until childCount).count { getChildAt(it).tag == ACTIVE }

    abstract fun getBallSizeInPx(): Int

    abstract fun getSpaceSizeInPx(): Int

    abstract fun getActiveColor(): Int

    abstract fun getInActiveColor(): Int

    /** Builds the balls (again); the current level stays shown. */
    fun setupView() {
        orientation = HORIZONTAL
        removeAllViews()
        for (i in 0 until BALLS) {
            val ball = View(context)
            val params = LayoutParams(getBallSizeInPx(), getBallSizeInPx())
            if (i > 0) params.marginStart = getSpaceSizeInPx()
            ball.layoutParams = params
            addView(ball)
        }
        showLevel()
    }

    fun setNoiseLevel(level: Double) {
        noiseLevel = level.coerceIn(0.0, 1.0)
        if (childCount == 0) setupView() else showLevel()
    }

    private fun showLevel() {
        val active = Math.round(noiseLevel * BALLS).toInt()
        for (i in 0 until childCount) {
            val ball = getChildAt(i)
            ball.tag = if (i < active) ACTIVE else null
            ball.setBackgroundColor(ContextCompat.getColor(context, if (i < active) getActiveColor() else getInActiveColor()))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (childCount == 0) setupView()
    }

    companion object {
        const val BALLS = 8
        private const val ACTIVE = "active"
    }
}
