/*
 * Supplies the STUN and TURN server entries as a list that must not be null.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.List;

import javax.annotation.Nonnull;

public interface WebRtcConfiguration
{
    @ObjectiveCName("getStunConfigurations")
    @Nonnull
    List<StunConfiguration> getStunConfigurations();
}
