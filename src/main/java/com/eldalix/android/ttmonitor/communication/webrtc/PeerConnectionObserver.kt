/*
 * Local interface for WebRTC PeerConnection.Observer, with an empty companion object.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

import org.webrtc.PeerConnection

interface PeerConnectionObserver : PeerConnection.Observer {
    companion object
}
