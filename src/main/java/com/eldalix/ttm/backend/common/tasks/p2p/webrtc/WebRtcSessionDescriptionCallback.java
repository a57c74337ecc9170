/*
 * Receives either a session description or the error that prevented it.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

public interface WebRtcSessionDescriptionCallback {
    void onResult(WebRtcSessionDescription sessionDescription, Exception error);
}
