package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Both arguments are declared non-null and typed Object, so implementations must cast them.
 */
public interface VideoProcessor {

    @ObjectiveCName("processFrame:metadata:")
    void processFrame(@Nonnull Object rgbaDirectByteBuffer, @Nonnull Object metadata);
}
