/*
 * URL span whose underline can be switched off and whose text color can be replaced; a null color
 * keeps the superclass's color.
 */
package com.eldalix.android.ttmonitor.extensions

import android.text.TextPaint
import android.text.style.URLSpan

import androidx.annotation.RequiresApi

class URLSpanNoUnderline(url: String, private val noUnderline: Boolean, private val color: Int?) : URLSpan(url) {
    @RequiresApi
    override fun updateDrawState(ds: TextPaint) {
        // Runs first, so the two settings below overwrite the defaults it sets.
        super.updateDrawState(ds)
        ds.isUnderlineText = !noUnderline
        color?.let { ds.color = it }
    }
}
