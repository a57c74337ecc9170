package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;

import javax.annotation.Nonnull;

/**
 * Interface for video call - represents functions that should be executed in the WebRTC module on
 * the Platform.
 */
public interface WebRtcPlatformOutbound {

    /**
     * The peer connection asks for a new negotiation.
     */
    @ObjectiveCName("onNegotiationNeeded")
    void onNegotiationNeeded();

    /**
     * A local ICE candidate was gathered.
     */
    @ObjectiveCName("onIceCandidate")
    void onIceCandidate(int sdpMLineIndex, @Nonnull String sdpMid, @Nonnull String sdp);

    /**
     * The audio and the communication data channels report their states independently.
     */
    @ObjectiveCName("onDataChannelsStateChanged")
    void onDataChannelsStateChanged(boolean canSendText, boolean canSendBinary);

    @ObjectiveCName("onRemoteVideoFrame")
    void onRemoteVideoFrame(@Nonnull Object frame);

    /**
     * The SDP body goes across as a plain string, and the SDP to use comes back as a string.
     */
    @ObjectiveCName("processLocalSdp")
    String processLocalSdp(@Nonnull String sdp);

    /**
     * Has no ObjectiveCName annotation, so j2objc gives this method its default Objective-C
     * selector.
     */
    void onIceGatheringComplete();

    /**
     * A data array received over the given channel.
     */
    @ObjectiveCName("onDataReceived")
    void onDataReceived(@Nonnull byte[] data, @Nonnull ChannelName channelName);

    /**
     * Reports the connection state to the platform side.
     */
    @ObjectiveCName("onConnectionStateChanged")
    void onConnectionStateChanged(@Nonnull WebRtcConnectionState webRtcConnectionState);
}
