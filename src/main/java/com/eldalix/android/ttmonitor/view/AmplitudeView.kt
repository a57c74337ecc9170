/*
 * Draws a row of rounded bars centred vertically, one per value in amplitudes, each scaled against
 * the view's half-height. Values arrive in bulk through setCurrentValues or one at a time from a
 * runnable that polls OnNewValueListener. Both paths drop the oldest entry for each new one, so a
 * filled list keeps its length. Painting happens only while animating is true. In the layout
 * editor the view gets a canned value list and raw pixel sizes instead of dp-based ones.
 */
package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class AmplitudeView : View {
    val barPaint: Paint
    /**
     * Values are kept oldest first, and each value's index in the list sets its bar's horizontal
     * slot.
     */
    val amplitudes = ArrayList<Float>()
    /**
     * While this is false, onDraw paints nothing and the refresh runnable stops rescheduling
     * itself.
     */
    var animating = false


    val barWidth: Int
    val barSpacing: Int
    val cornerRadius: Float
    var sampleCount = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        // In the editor preview there is no live source, so a fixed list and plain pixel sizes let
        // the bars render.
        if (isInEditMode) {
            animating = true
            amplitudes.clear()
            amplitudes.add(0.995117f)
            amplitudes.add(0.995117f)
            amplitudes.add(0.206947f)
            amplitudes.add(0.206947f)
            amplitudes.add(0.206947f)
            amplitudes.add(0.475420f)
            amplitudes.add(0.475420f)
            amplitudes.add(0.754050f)
            amplitudes.add(0.754050f)
            amplitudes.add(0.754050f)
            amplitudes.add(0.999512f)
            amplitudes.add(0.999512f)
            amplitudes.add(0.328074f)
            amplitudes.add(0.328074f)
            amplitudes.add(0.122074f)
            amplitudes.add(0.122074f)
            amplitudes.add(0.288680f)
            amplitudes.add(0.288680f)

            amplitudes.add(0.350890f)
            amplitudes.add(0.350890f)
            amplitudes.add(0.350890f)

            amplitudes.add(0.701010f)
            amplitudes.add(0.701010f)

            amplitudes.add(0.963010f)
            amplitudes.add(0.963010f)
            amplitudes.add(0.963010f)

            amplitudes.add(0.396954f)

            amplitudes.add(0.6509598f)

            animating = true
            invalidate()
            barWidth = 10
            barSpacing = 10
            cornerRadius = 5f
            sampleCount = 50
        } else {
            // At runtime, bars and gaps are each 4 dp wide with 2 dp corners, converted to pixels
            // once here.
            barWidth = AndroidUtils.dpToPx(4f)
            barSpacing = AndroidUtils.dpToPx(4f)
            cornerRadius = AndroidUtils.dpToPx(2f).toFloat()
        }

        barPaint = Paint().apply {
            style = Paint.Style.FILL
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.bs_voice_command_new_amplitudebars,
                null
            )
            isAntiAlias = true
        }

    }

    override
    fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = RectF()
        if (animating) {
            // Bar height is the value times twice centerY. For example, a value of 0.5 in a 100 px
            // tall view spans y 25 to 75, and 1.0 fills the height.
            val centerY = height / 2
            for ((index, item) in amplitudes.withIndex()) {
                // Each slot is barWidth plus barSpacing wide, so with 4 px bars and 4 px gaps, bar
                // 3 starts at x 24.
                val xOffset = index * (barWidth + barSpacing)
                rect.set(
                    xOffset.toFloat(),
                    centerY - centerY * item,
                    (xOffset + barWidth).toFloat(),
                    centerY + centerY * item
                )
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint)
            }
        }
    }


    /**
     * Each value from amplArray is shifted in, in order, and the head is removed first so a filled
     * list keeps its size; an empty list simply grows. For example, with 28 stored values and 5
     * new ones, the first 5 old values are dropped. The change appears on the next draw pass.
     */
    fun setCurrentValues(amplArray: FloatArray) {
        val iterator = 0 until amplArray.size
        iterator.forEach { position ->
            if (amplitudes.size > 0) amplitudes.removeAt(0)
            amplitudes.add(
                amplArray[position]
            )
        }
    }

    /**
     * AmplitudeRefreshRunnable polls this for one value per frame, and the value is drawn as a
     * fraction of half the view height.
     */
    interface OnNewValueListener {
        fun nextAmplitude(): Float
    }

    companion object
}
