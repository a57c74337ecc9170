package com.eldalix.android.ttmonitor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R

/**
 * A plan's button on the premium screen: the plan (or its trial) as the title, its price as the
 * subtitle. The primary style marks the plan offered first. Written from its callers.
 */
class PurchaseButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply { textSize = 18f }
    private val subtitleView = TextView(context)

    var title: String?
        get() = titleView.text?.toString()
        set(value) { titleView.text = value }

    var subtitle: String?
        get() = subtitleView.text?.toString()
        set(value) {
            subtitleView.text = value
            subtitleView.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(titleView)
        addView(subtitleView)
        setSecondaryStyle()
    }

    fun setPrimaryStyle() = setStyle(R.color.premium, R.color.text_primary)

    fun setSecondaryStyle() = setStyle(R.color.white, R.color.primary)

    private fun setStyle(background: Int, text: Int) {
        setBackgroundColor(ContextCompat.getColor(context, background))
        titleView.setTextColor(ContextCompat.getColor(context, text))
        subtitleView.setTextColor(ContextCompat.getColor(context, text))
    }
}
