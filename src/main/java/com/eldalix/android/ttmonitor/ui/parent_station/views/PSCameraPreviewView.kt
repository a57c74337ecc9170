package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsCameraPreviewBinding
import org.webrtc.VideoFrame

/**
 * The small picture of this phone's own camera in the video preview while the parent talks with
 * its picture ("see me"); the preview initialises and releases the renderer ([isInitialized]).
 */
class PSCameraPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding: ViewPsCameraPreviewBinding

    /** The renderer holds its EGL context. */
    var isInitialized = false

    init {
        inflate(context, R.layout.view_ps_camera_preview, this)
        binding = ViewPsCameraPreviewBinding.bind(this)
    }

    fun onFrame(frame: VideoFrame) {
        if (isInitialized) binding.videoRenderer.onFrame(frame)
    }
}
