package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.networking.video.RemoteVideoListener;

/**
 * Types 0 and 1 send each listener the channel's connection state and data-channel flag. Any other
 * type passes the payload to a remote video listener.
 */
public final class WebRtcListenerNotifier implements SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback {
    private final int type;
    private final Object payload;

    public WebRtcListenerNotifier(int i, Object obj) {
        this.type = i;
        this.payload = obj;
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener.SafeListenerCallback
    public final void invoke(Object obj) {
        int i = this.type;
        Object obj2 = this.payload;
        // The state is read when each listener is invoked, not when the notifier was created.
        // Listeners therefore see the latest value, unlike with ConnectionStateNotifier.
        switch (i) {
            case 0:
                WebRtcDirectChannel$1 webRtcDirectChannel$1 = (WebRtcDirectChannel$1) obj2;
                WebRtcConnectionStateListener webRtcConnectionStateListener = (WebRtcConnectionStateListener) obj;
                webRtcConnectionStateListener.onConnectionStateChanged(webRtcDirectChannel$1.channel.connectionState, webRtcDirectChannel$1.channel.dataChannelOpen);
                return;
            case 1:
                WebRtcDirectChannel$1 webRtcDirectChannel$12 = (WebRtcDirectChannel$1) obj2;
                WebRtcConnectionStateListener webRtcConnectionStateListener2 = (WebRtcConnectionStateListener) obj;
                webRtcConnectionStateListener2.onConnectionStateChanged(webRtcDirectChannel$12.channel.connectionState, webRtcDirectChannel$12.channel.dataChannelOpen);
                return;
            // The payload is passed unchanged, and each listener must be a RemoteVideoListener or
            // the cast fails.
            default:
                ((RemoteVideoListener) obj).onRemoteVideoUpdate(obj2);
                return;
        }
    }
}
