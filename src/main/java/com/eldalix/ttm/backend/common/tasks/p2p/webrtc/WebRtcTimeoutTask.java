/*
 * Runs a delayed check on a channel. Type 0 restarts video broadcasting at the stored quality if
 * broadcasting is still on. Every other type enforces a connection timeout: if the channel is not
 * yet `CONNECTED`, it reports, closes and schedules a restart.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.common.collect.ImmutableMap;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;

public final class WebRtcTimeoutTask implements Runnable {
    private final WebRtcDirectChannel owner;
    private final int type;

    public WebRtcTimeoutTask(WebRtcDirectChannel webRtcDirectChannel, int type) {
        this.type = type;
        this.owner = webRtcDirectChannel;
    }

    @Override
    public final void run() {
        // Re-checking `videoBroadcasting` at run time keeps the restart from happening if
        // broadcasting was stopped while the task waited.
        if (this.type == 0) {
            if (this.owner.videoBroadcasting) {
                this.owner.startVideoBroadcasting(this.owner.videoQuality);
                return;
            }
            return;
        }
        // A connected channel makes the timeout a no-op. Every other state, including connecting
        // ones, counts as a timeout.
        if (this.owner.connectionState != WebRtcConnectionState.CONNECTED) {
            String message = "WebRTC connection timeout (state: " + this.owner.connectionState + ") - force close";
            WebRtcDirectChannel.LOGGER.severe(message);
            WebRtcDirectChannel.APP_LOG.logError(null, message);
            StringBuilder sb = new StringBuilder("WebRTC connect timeout");
            // The crash report carries a copy of the channel's debug state taken at the moment of
            // the timeout.
            CrashlyticsException crashlyticsException = new CrashlyticsException(sb.toString(), "webRtcTimeout", ImmutableMap.copyOf(this.owner.getDebugState()));
            CrashlyticsLogger.logException(crashlyticsException);
            // The connection is closed before the restart is scheduled, so the restart begins from
            // a closed channel.
            this.owner.closeConnection();
            this.owner.scheduleWebRtcRestart();
        }
    }
}
