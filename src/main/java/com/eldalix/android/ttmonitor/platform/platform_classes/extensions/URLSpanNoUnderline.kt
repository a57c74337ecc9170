/*
 * A link span that, after URLSpan applies its default link styling, turns the underline off when
 * noUnderline is true and sets the text color when one is given.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.extensions

import android.text.TextPaint
import android.text.style.URLSpan

import androidx.annotation.RequiresApi

class URLSpanNoUnderline(private val color: Int?, url: String, private val noUnderline: Boolean) : URLSpan(url) {
    @RequiresApi
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = !noUnderline
        color?.let { ds.color = it }
    }
}
