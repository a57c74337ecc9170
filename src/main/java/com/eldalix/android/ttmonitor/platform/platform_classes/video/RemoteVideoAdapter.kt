package com.eldalix.android.ttmonitor.platform.platform_classes.video

import com.eldalix.ttm.backend.common.networking.video.RemoteVideoListener

/**
 * A remote video listener for the screens: each frame of the other station's video (a WebRTC
 * VideoFrame) reaches onRemoteFrame, which hands it to onFrame; screens override either.
 */
open class RemoteVideoAdapter : RemoteVideoListener {

    override fun onVideoFrame(frame: Any) = onRemoteFrame(frame)

    open fun onRemoteFrame(frameObject: Any) = onFrame(frameObject)

    open fun onFrame(frameObject: Any) {}
}
