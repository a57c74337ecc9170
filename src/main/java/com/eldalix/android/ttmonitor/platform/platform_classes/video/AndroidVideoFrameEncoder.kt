package com.eldalix.android.ttmonitor.platform.platform_classes.video

import com.eldalix.android.ttmonitor.platform.platform_classes.extensions.toByteArray
import com.eldalix.ttm.backend.common.video.VideoEncoder
import com.eldalix.ttm.backend.common.video.VideoEncoderCallback
import org.webrtc.VideoFrame

/**
 * The sender's frame encoder: each camera frame (a WebRTC VideoFrame) becomes a JPEG picture,
 * turned upright. A frame that cannot be read starts the encoder over (the reset listener hears
 * of it).
 */
class AndroidVideoFrameEncoder : VideoEncoder.FrameEncoder {
    private var onReset: Runnable? = null

    override fun encode(frame: Any, callback: VideoEncoderCallback) {
        val videoFrame = frame as VideoFrame
        val buffer = videoFrame.buffer.toI420()
        if (buffer == null) {
            onReset?.run()
            return
        }
        try {
            callback.onEncoded(buffer.toByteArray(videoFrame.rotation))
        } finally {
            buffer.release()
        }
    }

    override fun setResetListener(onReset: Runnable) {
        this.onReset = onReset
    }
}
