package com.eldalix.android.ttmonitor.ui.wizard.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.eldalix.android.ttmonitor.R

/**
 * The onboarding pager's page dots: one dot per page of the attached ViewPager2, the current
 * page's dot in the primary colour, following the pager as it moves.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var viewPager: ViewPager2? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setViewPager(pager: ViewPager2) {
        viewPager = pager
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.itemCount ?: 0
        val radius = height / 4f
        val gap = radius * 3
        var x = (width - (count - 1) * gap) / 2f
        for (i in 0 until count) {
            paint.color = if (i == pager.currentItem) {
                ContextCompat.getColor(context, R.color.primary_base)
            } else {
                0x40000000
            }
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += gap
        }
    }
}
