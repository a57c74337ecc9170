/*
 * Handles the results of session-description creation and sends batched ICE candidates. Type 0
 * receives a created offer and sets it locally only when signaling is stable and no answer is
 * pending. Type 1 sets a created answer locally. Any other type reports an error, or passes a
 * successful description to a `SessionDescriptionHandlerTask` on the channel's executor. Once a
 * local description is set, the step that sends it is a `WebRtcSessionErrorCallback` of the
 * matching type.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;

public final class WebRtcSessionDescriptionHandler implements WebRtcSessionDescriptionCallback, ICEQueue.SendCandidatesAction {
    private final WebRtcDirectChannel channel;
    private final int type;

    public WebRtcSessionDescriptionHandler(WebRtcDirectChannel webRtcDirectChannel, int type) {
        this.type = type;
        this.channel = webRtcDirectChannel;
    }

    /**
     * Puts all given candidates into one candidate message and sends it through the communication
     * provider, if one is present. An empty list still produces a message.
     */
    @Override
    public final void sendCandidates(ImmutableList immutableList) {
        CommonMessages.WebRTCCandidateMessage webRTCCandidateMessage = new CommonMessages.WebRTCCandidateMessage(immutableList);
        if (WebRtcDirectChannel.LOG_LEVEL.isEnabled()) {
            WebRtcDirectChannel.LOGGER.fine("Sending big message with " + immutableList.size() + " candidates.");
        }
        this.channel.communicationProvider.ifPresent(new WebRtcDispatchConsumer(1, webRTCCandidateMessage));
    }

    @Override
    public final void onResult(WebRtcSessionDescription webRtcSessionDescription, Exception exc) {
        // Offer result, from `WebRtcChannelTask` type 1. The exception argument is not examined in
        // this branch.
        if (this.type == 0) {
            LogLevel logLevel = WebRtcDirectChannel.LOG_LEVEL;
            WebRtcPlatformInbound webRtcPlatformInbound = this.channel.platformInbound;
            if (logLevel.isEnabled()) {
                WebRtcDirectChannel.LOGGER.fine("After create offer, status " + webRtcPlatformInbound.getSignalingState() + ", isRemoteAnswerPending " + this.channel.lastSessionWasAnswer);
            }
            // The offer is applied only in `STABLE` state and when the last session was not an
            // answer. Success then sends the offer and clears `negotiating` through callback type
            // 2.
            if (webRtcPlatformInbound.getSignalingState() == WebRtcSignalingState.STABLE && !this.channel.lastSessionWasAnswer) {
                webRtcPlatformInbound.setLocalDescription(webRtcSessionDescription, new WebRtcSessionErrorCallback(this.channel, webRtcSessionDescription, 2));
                return;
            } else {
                // If the state check fails, the offer is dropped and `negotiating` is cleared
                // here, so a later negotiation is not blocked.
                WebRtcDirectChannel.APP_LOG.logInfo(this.channel.getLogId(), "peerConnectionShouldNegotiate - is making offer - cancel");
                this.channel.negotiating = false;
                return;
            }
        }
        // Types other than 0 and 1 log a failure to the logger, the app log and the crash report,
        // and go no further.
        if (this.type != 1) {
            if (exc != null) {
                String message = "create answer error! " + exc + "state=" + this.channel.connectionState.name();
                WebRtcDirectChannel.LOGGER.severe(message);
                WebRtcDirectChannel.APP_LOG.logError(this.channel.getLogId(), message);
                StringBuilder sb = new StringBuilder("createAnswer error: ");
                sb.append(exc);
                sb.append(", state=");
                sb.append(this.channel.connectionState.name());
                CrashlyticsLogger.logException(new CrashlyticsException(sb.toString(), "webrtc", null));
                return;
            }
            // On success the description is handed to the executor through `safeSubmit`, tagged
            // with task type 1, instead of being applied in this callback.
            this.channel.executor.safeSubmit(new SessionDescriptionHandlerTask(this.channel, webRtcSessionDescription, 1));
            return;
        }
        // Type 1 sets the local description (the answer) without the stable-state check. Its
        // completion, the callback's answer branch, sends it as an answer.
        this.channel.platformInbound.setLocalDescription(webRtcSessionDescription, new WebRtcSessionErrorCallback(this.channel, webRtcSessionDescription, 4));
    }
}
