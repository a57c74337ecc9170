package com.eldalix.android.ttmonitor.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.annotation.StringRes
import com.eldalix.android.ttmonitor.platform.platform_classes.extensions.replaceUrlSpans

/** Shows the text's links without an underline, in the link colour of the view they go to. */
fun SpannableString.stylizeLinks() = replaceUrlSpans(true, null)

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

/**
 * Shows the string [textResId] with the placeholder of [first] and of [second] (when given)
 * replaced by its drawable, drawn inline at the text's line height.
 */
fun TextView.setFormattedText(
    context: Context,
    @StringRes textResId: Int,
    first: Pair<String, Drawable>,
    second: Pair<String, Drawable>?,
) {
    val text = context.getString(textResId)
    val spannable = SpannableString(text)
    for ((placeholder, drawable) in listOfNotNull(first, second)) {
        val start = text.indexOf(placeholder)
        if (start < 0) continue
        drawable.setBounds(0, 0, lineHeight, lineHeight)
        spannable.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + placeholder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    setText(spannable)
}
