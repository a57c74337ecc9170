/*
 * Delivers a listener notification chosen by `type`. Types 0 and 1 report the channel's connection
 * state and data-channel flag to a state listener, both read at call time. Every other type hands
 * the payload to a remote-video listener as a frame.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.networking.video.RemoteVideoListener;

public final class WebRtcListenerNotifier implements SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback {
    private final int type;
    private final Object payload;

    public WebRtcListenerNotifier(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void call(Object obj) {
        switch (this.type) {
            // Both state cases read `connectionState` and `dataChannelOpen` from the channel at
            // delivery, not at construction. Each listener therefore sees the latest values.
            case 0:
                WebRtcDirectChannel webRtcDirectChannel = (WebRtcDirectChannel) this.payload;
                WebRtcConnectionStateListener webRtcConnectionStateListener = (WebRtcConnectionStateListener) obj;
                webRtcConnectionStateListener.onPeerConnectionStateChanged(webRtcDirectChannel.connectionState, webRtcDirectChannel.dataChannelOpen);
                return;
            case 1:
                WebRtcDirectChannel webRtcDirectChannel2 = (WebRtcDirectChannel) this.payload;
                WebRtcConnectionStateListener webRtcConnectionStateListener2 = (WebRtcConnectionStateListener) obj;
                webRtcConnectionStateListener2.onPeerConnectionStateChanged(webRtcDirectChannel2.connectionState, webRtcDirectChannel2.dataChannelOpen);
                return;
            // Here the payload is the frame object itself, and it is passed on unchanged.
            default:
                ((RemoteVideoListener) obj).onVideoFrame(this.payload);
                return;
        }
    }
}
