/*
 * Declares what a platform WebRTC implementation must provide to shared code: peer-connection
 * setup, session-description and ICE-candidate exchange, offer and answer creation, data and
 * video-frame sending, and video quality. The ObjectiveCName annotations fix the Objective-C
 * selector names used for translation. Results come back through the callbacks passed to each
 * call, and platform events go through the outbound object given to initialize, so initialize is
 * called before anything else.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface WebRtcPlatformInbound extends ManualRelease {

    @ObjectiveCName("createPeerConnection") void createPeerConnection(@Nullable SimpleCallback onInitialized);

    @ObjectiveCName("sendData")
    void sendData(@Nonnull byte[] data, @Nonnull ChannelName channelName);

    void closeConnection();

    @ObjectiveCName("setRemoteDescription:errorCallback:")
    void setRemoteDescription(@Nonnull WebRtcSessionDescription webRtcSessionDescription, @Nonnull ErrorCallback errorCallback);

    @ObjectiveCName("addIceCandidate")
    void addIceCandidate(@Nonnull WebRtcIceCandidate iceCandidate);

    void enableSending();

    void disableSending();

    WebRtcSignalingState getSignalingState();

    @ObjectiveCName("initializeWithConfiguration:forDelegate:")
    void initialize(@Nonnull WebRtcConfiguration configuration, @Nonnull WebRtcPlatformOutbound outbound);

    /**
     * The callback receives either an error or the created description; callers treat a non-null
     * error or a null description as a failure.
     */
    @ObjectiveCName("createAnswer")
    void createAnswer(@Nonnull WebRtcMediaConstraints constraints, @Nonnull WebRtcSessionDescriptionCallback webRtcSessionDescriptionCallback);

    @ObjectiveCName("createOffer")
    void createOffer(@Nonnull WebRtcMediaConstraints constraints, @Nonnull WebRtcSessionDescriptionCallback webRtcSessionDescriptionCallback);

    /**
     * Frame and timestamp are native platform objects passed through untouched; both are null
     * when the last frame is to be sent again.
     */
    @ObjectiveCName("sendFrameFromNativePlatformObject:timeStamp:")
    void sendVideoFrame(Object frame, Object timestamp);

    /**
     * Callers treat a null error in the callback as success and only then send the description to
     * the peer.
     */
    @ObjectiveCName("setLocalDescription:errorCallback:")
    void setLocalDescription(@Nonnull WebRtcSessionDescription appRTCSessionDescription, @Nonnull ErrorCallback errorCallback);

    @ObjectiveCName("setVideoQuality")
    void setVideoQuality(@Nonnull WebRtcVideoQuality.VideoQualityPresets videoQuality);

    @Override
    void release();

}
