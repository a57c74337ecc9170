/*
 * Draws a span's drawable moved so that it sits centered against the text, with an extra upward
 * shift except when the line's bottom is the canvas's bottom. getSize copies the paint's own
 * metrics into fm, so the image never makes the line taller, and it reports the drawable's right
 * edge as the width. Both methods get the drawable through the same weakly held cache.
 */
package com.eldalix.android.ttmonitor.helpers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

import java.lang.ref.WeakReference

/**
 * ImageSpan that draws its drawable vertically centered on the text line.
 */
class CenteredImageSpan(drawable: Drawable, val lineHeight: Int) : ImageSpan(drawable) {

    /**
     * Weak, so the cache never keeps the drawable alive; once it has been collected,
     * resolveDrawable reads it again.
     */
    private var cachedDrawable: WeakReference<Drawable>? = null

    fun resolveDrawable(): Drawable {
        cachedDrawable?.get()?.let { return it }
        val d = drawable
        cachedDrawable = WeakReference<Drawable>(d)
        return d
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val b: Drawable = resolveDrawable()
        canvas.save()
        // Example: bottom 100, bounds.bottom 40, intrinsicHeight 40, descent 10, ascent -30 give
        // 60 + (40 - 10 - 30) / 2 = 60.
        val transY = (bottom - b.bounds.bottom) +
                (b.intrinsicHeight - paint.fontMetricsInt.descent + paint.fontMetricsInt.ascent) / 2f
        // Example: lineHeight 60 and a font bottom of 12 lift the image by a further (60 - 12) / 3
        // = 16 pixels.
        val transYFold = transY - ((lineHeight - paint.fontMetricsInt.bottom)/3f)

        val finalTransY = if (bottom != canvas.height){
            transYFold
        } else{
            transY
        }

        canvas.translate(x, finalTransY)
        b.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val d: Drawable = resolveDrawable()
        val rect: Rect = d.bounds
        // fm is null when the layout asks only for the width.
        if (fm != null) {
            fm.ascent = paint.fontMetricsInt.ascent
            fm.descent = paint.fontMetricsInt.descent
            fm.top = paint.fontMetricsInt.top
            fm.bottom = paint.fontMetricsInt.bottom
        }
        // The width is the bounds' right edge, so the drawable's bounds must be set first; with
        // unset bounds the width is 0.
        return rect.right
    }
}
