/*
 * Displays incoming WebRTC video frames by forwarding each one to the mirrorSurface of its own
 * inflated layout. The layout is inflated and bound in init, so the binding exists before any
 * frame can arrive.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsSeeMePreviewBinding
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

class PSSeeMePreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), VideoSink {

    private val binding: ViewPsSeeMePreviewBinding
    private var frameReceived = false

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot true places the layout's children inside this view, so bind is given this
        // itself.
        inflater.inflate(R.layout.view_ps_see_me_preview, this, true)
        binding = ViewPsSeeMePreviewBinding.bind(this)
    }

    override fun onFrame(frame: VideoFrame?) {
        when {
            // Frames that arrive while the view is detached are dropped.
            isAttachedToWindow -> {
                binding.mirrorSurface.onFrame(frame)
            }
        }
    }
}
