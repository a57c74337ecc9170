package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.eldalix.android.ttmonitor.databinding.ViewButtonProgressBinding

/**
 * A button's progress: a view that fades out and one that grows across it, animated by
 * ButtonProgressAnimatorListener. Written from that listener.
 */
class ButtonProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding = ViewButtonProgressBinding.inflate(LayoutInflater.from(context), this)
}
