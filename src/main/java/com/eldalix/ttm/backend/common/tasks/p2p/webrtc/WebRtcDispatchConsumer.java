/*
 * Acts as a two-mode `Consumer`. Type 0 treats the payload as a channel and the argument as a
 * frame time sample, and may resend a video frame. Any other type treats the payload as a message
 * and sends it through the `CommunicationProvider` it is given. Most uses here pass type 1 to
 * `communicationProvider.ifPresent`, so the message is only sent when a provider is there.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;

import java.util.function.Consumer;

public final class WebRtcDispatchConsumer implements Consumer {
    private final int type;
    private final Object payload;

    public WebRtcDispatchConsumer(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Both paths defer to the default `andThen`, so chaining behaves the same for every type.
     */
    @Override
    public final Consumer andThen(Consumer consumer) {
        switch (type) {
            case 1:
                return Consumer.super.andThen(consumer);
        }
        return Consumer.super.andThen(consumer);
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            // The timer branch needs the payload to be a `WebRtcDirectChannel` and the argument to
            // be a `GenericFrameData`. `getClass()` makes a null frame fail before its time is
            // read.
            case 0:
                WebRtcDirectChannel webRtcDirectChannel = (WebRtcDirectChannel) payload;
                GenericFrameData genericFrameData = (GenericFrameData) obj;
                long currentTimeMillis = System.currentTimeMillis();
                genericFrameData.getClass();
                // Elapsed is the time since the frame's timestamp. For example, a frame stamped
                // 10,000 ms read at 10,400 ms gives 400, which is inside the window.
                long elapsed = currentTimeMillis - genericFrameData.timeMillis;
                // A frame is sent only while broadcasting, when the last frame is more than 250 ms
                // old but under 1000 ms. At exactly 250 or 1000 nothing is sent.
                if (webRtcDirectChannel.videoBroadcasting && elapsed > 250 && elapsed < 1000) {
                    WebRtcConnectionState webRtcConnectionState = webRtcDirectChannel.connectionState;
                    webRtcConnectionState.getClass();
                    if (webRtcConnectionState == WebRtcConnectionState.CONNECTED) {
                        if (WebRtcDirectChannel.LOG_LEVEL.isEnabled()) {
                            WebRtcDirectChannel.LOGGER.fine("Sending video frame - from fps timer");
                        }
                        // Sending also needs the connection to be `CONNECTED`. The platform is
                        // called with two nulls rather than frame data.
                        webRtcDirectChannel.platformInbound.sendVideoFrame(null, null);
                        return;
                    }
                    return;
                }
                return;
            // Any type other than 0 sends the payload message through the provider passed in.
            default:
                CommunicationProvider communicationProvider = (CommunicationProvider) obj;
                AbstractMessage abstractMessage = (AbstractMessage) payload;
                communicationProvider.sendMessage(abstractMessage);
                return;
        }
    }
}
