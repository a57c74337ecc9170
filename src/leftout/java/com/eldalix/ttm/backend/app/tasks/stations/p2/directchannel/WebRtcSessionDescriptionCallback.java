package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

/**
 * Reports the outcome of a session-description request, passing both a result and an error.
 */
public interface WebRtcSessionDescriptionCallback {
    void onResult(WebRtcSessionDescription sessionDescription, Exception error);
}
