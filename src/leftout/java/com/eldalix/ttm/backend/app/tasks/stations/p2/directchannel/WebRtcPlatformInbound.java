package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface WebRtcPlatformInbound extends ManualRelease {

    /**
     * onInitialized may be null.
     */
    @ObjectiveCName("createPeerConnection2") void createPeerConnection2(@Nullable SimpleCallback onInitialized);

    @ObjectiveCName("sendData")
    void sendData(@Nonnull byte[] data, @Nonnull ChannelName channelName);

    void closeConnection();

    void reset();

    @ObjectiveCName("setRemoteDescription:errorCallback:")
    void setRemoteDescription(@Nonnull WebRtcSessionDescription webRtcSessionDescription, @Nonnull ErrorCallback errorCallback);

    @ObjectiveCName("addIceCandidate")
    void addIceCandidate(@Nonnull WebRtcIceCandidate iceCandidate);

    void stopVideoBroadcasting();

    WebRtcSignalingState getSignalingState();

    @ObjectiveCName("initializeWithConfiguration:forDelegate:")
    void initialize(@Nonnull WebRtcConfiguration configuration, @Nonnull WebRtcPlatformOutbound outbound);

    @ObjectiveCName("createAnswer")
    void createAnswer(@Nonnull WebRtcMediaConstraints constraints, @Nonnull WebRtcSessionDescriptionCallback webRtcSessionDescriptionCallback);

    @ObjectiveCName("createOffer")
    void createOffer(@Nonnull WebRtcMediaConstraints constraints, @Nonnull WebRtcSessionDescriptionCallback webRtcSessionDescriptionCallback);

    /**
     * Frame and timestamp are native platform objects passed through untouched.
     */
    @ObjectiveCName("sendFrameFromNativePlatformObject:timeStamp:")
    void sendFrame(@Nonnull Object frame, @Nonnull Object timestamp);

    @ObjectiveCName("setLocalDescription:errorCallback:")
    void setLocalDescription(@Nonnull WebRtcSessionDescription appRTCSessionDescription, @Nonnull ErrorCallback errorCallback);

    @ObjectiveCName("setVideoQuality")
    void setVideoQuality(@Nonnull WebRtcVideoQuality.VideoQualityPresets videoQuality);

    @Override
    void release();

}
