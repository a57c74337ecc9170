/*
 * Callback that gets each frame buffer and its metadata as non-null Objects, plus a liveUpdate
 * flag.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface VideoProcessor {

    @ObjectiveCName("processFrame:metadata:liveUpdate:")
    void processFrame(@Nonnull Object rgbaDirectByteBuffer, @Nonnull Object metadata, boolean liveUpdate);
}
