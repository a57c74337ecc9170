/*
 * Completion callback for setting local or remote descriptions, and for rollback. A null exception
 * means success. `type` selects the follow-up: 0 applies the remote description after a rollback,
 * and 1 finishes a remote description and may schedule a lifecycle task. 2 and 3 send the local
 * description as an offer, with 2 also ending the `negotiating` phase. Any other type sends it as
 * an answer. Offer and answer messages go out only when a communication provider is present.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;

public final class WebRtcSessionErrorCallback implements ErrorCallback {
    private final WebRtcDirectChannel channel;
    private final WebRtcSessionDescription description;
    private final int type;

    public WebRtcSessionErrorCallback(WebRtcDirectChannel webRtcDirectChannel, WebRtcSessionDescription webRtcSessionDescription, int type) {
        this.type = type;
        this.channel = webRtcDirectChannel;
        this.description = webRtcSessionDescription;
    }

    @Override
    public final void onError(Exception exc) {
        switch (this.type) {
            // Runs after a rollback. A rollback error is only logged, and the stored remote
            // description is applied either way.
            case 0:
                if (WebRtcDirectChannel.LOG_LEVEL.isEnabled()) {
                    WebRtcDirectChannel.LOGGER.fine("after ROLLBACK " + this.channel.connectionState);
                }
                if (exc != null) {
                    WebRtcDirectChannel.LOGGER.severe("Rollback error: " + exc);
                }
                this.channel.applyRemoteDescription(this.description);
                return;
            // Runs after a remote description is set. The pending-answer flag is cleared whether
            // or not setting it succeeded.
            case 1:
                if (WebRtcDirectChannel.LOG_LEVEL.isEnabled()) {
                    WebRtcDirectChannel.LOGGER.fine("setRemoteDescription - isSettingRemoteAnswerPending " + this.channel.lastSessionWasAnswer);
                }
                this.channel.lastSessionWasAnswer = false;
                if (exc != null) {
                    String message = "setRemoteDescription error! " + exc + ", state=" + this.channel.connectionState.name();
                    WebRtcDirectChannel.APP_LOG.logError(this.channel.getLogId(), message);
                    WebRtcDirectChannel.LOGGER.severe(message);
                    StringBuilder sb = new StringBuilder("createAnswer error: ");
                    sb.append(exc);
                    sb.append(", state=");
                    sb.append(this.channel.connectionState.name());
                    CrashlyticsLogger.logException(new CrashlyticsException(sb.toString(), "webrtc", null));
                    // On failure the error is logged to three sinks, and lifecycle task 3 is
                    // submitted to the executor with plain `submit`.
                    this.channel.executor.submit(new WebRtcLifecycleTask(this.channel, 3));
                    return;
                }
                // On success only a remote offer needs a follow-up, submitted as lifecycle task 4.
                // A remote answer ends here.
                if (this.description.type != WebRtcSessionDescription.SessionType.OFFER) {
                    return;
                }
                this.channel.executor.submit(new WebRtcLifecycleTask(this.channel, 4));
                return;
            // Runs after the local offer is set, from `WebRtcSessionDescriptionHandler` type 0.
            // The offer's SDP is sent as a create-offer message.
            case 2:
                if (WebRtcDirectChannel.LOG_LEVEL.isEnabled()) {
                    WebRtcDirectChannel.LOGGER.fine("After set local description, status " + this.channel.platformInbound.getSignalingState());
                }
                CommonMessages.WebRTCCreateOfferMessage webrtcCreateOfferMessage = new CommonMessages.WebRTCCreateOfferMessage(this.description.sdp);
                this.channel.communicationProvider.ifPresent(new WebRtcDispatchConsumer(1, webrtcCreateOfferMessage));
                // Clearing `negotiating` only after the send marks this offer round as finished.
                this.channel.negotiating = false;
                return;
            // Same offer send as type 2, but `negotiating` is left unchanged.
            case 3:
                if (WebRtcDirectChannel.LOG_LEVEL.isEnabled()) {
                    WebRtcDirectChannel.LOGGER.fine("After set local description, status " + this.channel.platformInbound.getSignalingState());
                }
                CommonMessages.WebRTCCreateOfferMessage webrtcCreateOfferMessage2 = new CommonMessages.WebRTCCreateOfferMessage(this.description.sdp);
                this.channel.communicationProvider.ifPresent(new WebRtcDispatchConsumer(1, webrtcCreateOfferMessage2));
                return;
            // Runs after the local answer is set, from `WebRtcSessionDescriptionHandler` type 1.
            // The answer's SDP is sent as a create-answer message.
            default:
                if (WebRtcDirectChannel.LOG_LEVEL.isEnabled()) {
                    WebRtcDirectChannel.LOGGER.fine("safeSendMessage createAnswer");
                }
                CommonMessages.WebRTCCreateAnswerMessage webrtcCreateAnswerMessage = new CommonMessages.WebRTCCreateAnswerMessage(this.description.sdp);
                this.channel.communicationProvider.ifPresent(new WebRtcDispatchConsumer(1, webrtcCreateAnswerMessage));
                return;
        }
    }
}
