/*
 * Swaps every URLSpan in the string for a URLSpanNoUnderline with the same URL and range, so links
 * can drop their underline and take a color.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.extensions

import android.text.SpannableString
import android.text.style.URLSpan

fun SpannableString.replaceUrlSpans(
    noUnderline: Boolean,
    color: Int?
) {
    val spans: Array<URLSpan> = this.getSpans(0, this.length, URLSpan::class.java)
    for (span in spans) {
        val start = this.getSpanStart(span)
        val end = this.getSpanEnd(span)
        this.removeSpan(span)
        this.setSpan(URLSpanNoUnderline(color, span.url, noUnderline), start, end, 0)
    }
}
