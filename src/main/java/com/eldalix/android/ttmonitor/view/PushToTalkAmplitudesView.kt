package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The loudness of the parent's voice while push to talk runs: bars that follow the last levels
 * (0.0 to 1.0), the newest at the end.
 */
class PushToTalkAmplitudesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val levels = ArrayDeque<Float>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }

    /** The level last shown. */
    val level: Float
        get() = levels.lastOrNull() ?: 0f

    fun updateLevel(level: Double) {
        levels.addLast(level.toFloat().coerceIn(0f, 1f))
        while (levels.size > BARS) levels.removeFirst()
        invalidate()
    }

    fun reset() {
        levels.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = width.toFloat() / (BARS * 2)
        levels.forEachIndexed { index, value ->
            val barHeight = maxOf(value * height, barWidth)
            val left = (BARS - levels.size + index) * barWidth * 2
            canvas.drawRect(left, (height - barHeight) / 2, left + barWidth, (height + barHeight) / 2, paint)
        }
    }

    companion object {
        const val BARS = 16
    }
}
