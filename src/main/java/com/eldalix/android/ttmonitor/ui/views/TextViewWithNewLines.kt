/*
 * Text view that puts a short gap between lines. Every text set here gets an extra space-only line
 * after each newline, and that line is drawn at a fifth of the text size.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

class TextViewWithNewLines @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs, 0) {

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {

        // Null becomes empty text. For "A\nB" the result is "A\n \nB", and the match at indices 2
        // to 4 is shrunk.
        val modifiedMessage = (text ?: "").toString().replace("\n", "\n \n")
        val spannable = SpannableString(modifiedMessage)

        val pattern = Pattern.compile(" \n")

        val matcher = pattern.matcher(modifiedMessage)

        while (matcher.find()) {
            spannable.setSpan(
                RelativeSizeSpan(0.2f), matcher.start(), matcher.end(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        super.setText(spannable, TextView.BufferType.SPANNABLE)
    }
}
