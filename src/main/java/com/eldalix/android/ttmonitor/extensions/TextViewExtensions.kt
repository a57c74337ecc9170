package com.eldalix.android.ttmonitor.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * Shows the string [textResId] with the placeholder [placeholder].first replaced by the drawable
 * [placeholder].second, drawn inline at [size] px square (null: the text's line height).
 */
fun TextView.setTextWithInlineDrawable(
    context: Context,
    @StringRes textResId: Int,
    placeholder: Pair<String, Drawable>,
    size: Int?,
) {
    val text = context.getString(textResId)
    val spannable = SpannableString(text)
    val start = text.indexOf(placeholder.first)
    if (start >= 0) {
        val side = size ?: lineHeight
        placeholder.second.setBounds(0, 0, side, side)
        spannable.setSpan(
            ImageSpan(placeholder.second, ImageSpan.ALIGN_BOTTOM),
            start,
            start + placeholder.first.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }
    setText(spannable)
}
