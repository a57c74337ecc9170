/*
 * Runs one platform operation on the channel's `platformInbound`, chosen by `type`, with `payload`
 * cast to the type that operation needs. The codes are: 0 adds ICE candidates, 1 creates an offer,
 * 2 creates the peer connection, 3 sets video quality, and any other value initializes the
 * platform. Callers must pair each code with a matching payload, or the cast throws
 * `ClassCastException`.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;

import java.util.Iterator;

public final class WebRtcChannelTask implements Runnable {
    private final WebRtcDirectChannel channel;
    private final Object payload;
    private final int type;

    public WebRtcChannelTask(WebRtcDirectChannel channel, Object payload, int type) {
        this.type = type;
        this.channel = channel;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Payload is a candidate message. Each candidate it carries is added to the platform
            // in list order, and an empty list adds nothing.
            case 0:
                CommonMessages.WebRTCCandidateMessage webrtcCandidateMessage = (CommonMessages.WebRTCCandidateMessage) this.payload;
                Iterator<WebRtcIceCandidate> it = webrtcCandidateMessage.getCandidates().iterator();
                while (it.hasNext()) {
                    this.channel.platformInbound.addIceCandidate(it.next());
                }
                return;
            // Payload is the media constraints. The offer result arrives at a
            // `WebRtcSessionDescriptionHandler` of type 0, which decides whether to set it as the
            // local description.
            case 1:
                WebRtcMediaConstraints webrtcMediaConstraints = (WebRtcMediaConstraints) this.payload;
                LogLevel logLevel = WebRtcDirectChannel.LOG_LEVEL;
                WebRtcPlatformInbound webRtcPlatformInbound = this.channel.platformInbound;
                if (logLevel.isEnabled()) {
                    WebRtcDirectChannel.LOGGER.fine("Before create offer, status " + webRtcPlatformInbound.getSignalingState());
                }
                // Logging reads the signaling state before the offer is requested. The handler
                // logs it again afterwards, so the two values can be compared.
                webRtcPlatformInbound.createOffer(webrtcMediaConstraints, new WebRtcSessionDescriptionHandler(this.channel, 0));
                return;
            // Payload is an optional completion callback. It is wrapped so that perfect
            // negotiation can start before the caller is told the connection exists.
            case 2:
                SimpleCallback simpleCallback = (SimpleCallback) this.payload;
                PeerConnectionCreatedCallback peerConnectionCreatedCallback = new PeerConnectionCreatedCallback(this.channel, simpleCallback);
                this.channel.platformInbound.createPeerConnection(peerConnectionCreatedCallback);
                return;
            // Maps the quality enum by ordinal: 0 selects `lowPresets`, 1 selects `mediumPresets`,
            // and every higher ordinal selects `highPresets`. For example, ordinal 2 falls through
            // both tests to `highPresets`.
            case 3:
                WebRtcVideoQuality webRtcVideoQuality = (WebRtcVideoQuality) this.payload;
                int ordinal = webRtcVideoQuality.ordinal();
                WebRtcVideoQuality.VideoQualityPresets videoQualityPresets = ordinal != 0
                        ? ordinal != 1 ? WebRtcVideoQuality.highPresets : WebRtcVideoQuality.mediumPresets : WebRtcVideoQuality.lowPresets;
                this.channel.platformInbound.setVideoQuality(videoQualityPresets);
                return;
            // Catch-all code. Payload is the outbound platform side, and the platform is
            // initialized with a newly built default configuration on every run.
            default:
                WebRtcPlatformOutbound webRtcPlatformOutbound = (WebRtcPlatformOutbound) this.payload;
                DefaultWebRtcConfiguration defaultWebRtcConfiguration = new DefaultWebRtcConfiguration();
                this.channel.platformInbound.initialize(defaultWebRtcConfiguration, webRtcPlatformOutbound);
                return;
        }
    }
}
