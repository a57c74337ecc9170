package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.messages.ChannelName;

import javax.annotation.Nonnull;

/**
 * Interface for video call - represents functions that should be executed in the WebRTC module on
 * the Platform.
 */
public interface WebRtcPlatformOutbound {

    /**
     * Connects to the Peer (the remote station).
     */
    @ObjectiveCName("connect")
    void connect();

    /**
     * Send message over platform channels.
     *
     * @param message message to send
     */
    @ObjectiveCName("sendChannelMessage")
    void sendChannelMessage(@Nonnull String peerId, int messageId, @Nonnull String message);

    /**
     * Audio and video are switched independently, so either may be enabled without the other.
     */
    @ObjectiveCName("setMediaEnabled")
    void setMediaEnabled(boolean enableAudio, boolean enableVideo);

    @ObjectiveCName("sendSignal")
    void sendSignal(@Nonnull Object value);

    /**
     * Both the SDP type and body go across as plain strings. The result also comes back as a
     * string.
     */
    @ObjectiveCName("requestSdp")
    String requestSdp(@Nonnull String type, @Nonnull String sdp);

    /**
     * Has no ObjectiveCName annotation, so j2objc gives this method its default Objective-C
     * selector.
     */
    void onReady();

    /**
     * Sends a data array over the given channel.
     */
    @ObjectiveCName("sendData")
    void sendData(@Nonnull byte[] data, @Nonnull ChannelName channelName);

    /**
     * Reports the connection state to the platform side.
     */
    @ObjectiveCName("onConnectionStateChanged")
    void onConnectionStateChanged(@Nonnull WebRtcConnectionState webRtcConnectionState);
}
