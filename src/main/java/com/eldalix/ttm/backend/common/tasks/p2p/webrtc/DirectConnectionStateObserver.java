/*
 * Callback told of each connection change, with a flag saying whether a cloud channel exists.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.j2objc.annotations.ObjectiveCName;

public interface DirectConnectionStateObserver {
    @ObjectiveCName("onConnectionChanged:")
    void onConnectionChanged(boolean hasCloudChannel);
}
