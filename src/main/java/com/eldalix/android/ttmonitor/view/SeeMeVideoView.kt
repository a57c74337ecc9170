package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.eldalix.android.ttmonitor.databinding.ViewSeeMeVideoBinding
import org.webrtc.EglBase
import org.webrtc.VideoFrame

/**
 * The parent's "see me" video on the baby station: the frames a parent station sends are drawn
 * into the video view; the stop button is the host's to wire.
 */
class SeeMeVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding: ViewSeeMeVideoBinding = ViewSeeMeVideoBinding.inflate(LayoutInflater.from(context), this, true)

    /** The video view draws with the app's shared EGL context once its surface exists. */
    fun initRenderer(sharedContext: EglBase.Context) {
        binding.videoView.initEglRenderer()
    }

    fun onFrame(frame: VideoFrame) {
        binding.videoView.onFrame(frame)
    }
}
