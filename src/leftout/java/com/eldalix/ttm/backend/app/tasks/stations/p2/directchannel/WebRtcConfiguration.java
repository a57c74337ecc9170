package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.List;

import javax.annotation.Nonnull;

public interface WebRtcConfiguration
{
    @ObjectiveCName("getStunConfigurations")
    @Nonnull
    List<StunConfiguration> getStunConfigurations();
}
