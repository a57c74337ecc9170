/*
 * A warning popup that appears at full opacity and fades out after SHOWN_MILLIS or when its close
 * button is tapped, with isHidden tracking whether it is showing. show schedules a
 * VolumeWarningPopupTask on a new Timer, and that task calls hide back on the main thread.
 */
package com.eldalix.android.ttmonitor.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPopupVolumeWarningBinding
import java.util.Timer

class VolumeWarningPopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    companion object {
        const val SHOWN_MILLIS = 5000L
    }

    /**
     * Guards both methods: a second show while visible schedules no new timer, and hide runs only
     * once per show.
     */
    var isHidden = true

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_popup_volume_warning, this, true)
        val binding = ViewPopupVolumeWarningBinding.bind(this)

        val onCloseButtonClickListener = View.OnClickListener { hide() }
        binding.closeButton.setOnClickListener(onCloseButtonClickListener)
    }

    /** Fades the warning in; it hides itself after [SHOWN_MILLIS] (or on its close button). */
    fun show() {
        if (isHidden) {
            isHidden = false
            visibility = View.VISIBLE
            alpha = 1f
            val timer = Timer()
            timer.schedule(VolumeWarningPopupTask(this, timer), SHOWN_MILLIS)
        }
    }

    fun hide() {
        if (!isHidden) {
            isHidden = true
            // Only alpha is animated; visibility stays VISIBLE, so the faded view keeps its place
            // in the layout.
            val animator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 300
                addUpdateListener { this@VolumeWarningPopup.alpha = it.animatedValue as Float }
            }
            animator.start()
        }
    }
}
