/*
 * Builds a fixed list of fourteen ICE server entries for WebRTC: six STUN URLs with empty username
 * and credential, then eight TURN URLs that all take their username and credential from the shared
 * common configuration.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;

import java.util.List;

public class DefaultWebRtcConfiguration implements WebRtcConfiguration {

    /**
     * Fetched once, when the class is initialised; the TURN entries read its turnUsername and
     * turnCredential fields again on each call to getStunConfigurations.
     */
    public static final CommonConfiguration monitorConfiguration = CommonConfiguration.getInstance();

    @Override
    public List<StunConfiguration> getStunConfigurations() {

        // A new immutable list is built on every call, so the credentials are read at call time
        // and not cached here.
        ImmutableList.Builder<StunConfiguration> builder = new ImmutableList.Builder<StunConfiguration>();

        // STUN entries are given empty strings for username and credential; each entry holds
        // exactly one URL.
        builder.add(new StunConfiguration(ImmutableList.of("stun:stun.l.google.com:19302"), "", ""));
        builder.add(new StunConfiguration(ImmutableList.of("stun:stun1.l.google.com:19302"), "", ""));
        builder.add(new StunConfiguration(ImmutableList.of("stun:stun2.l.google.com:19302"), "", ""));
        builder.add(new StunConfiguration(ImmutableList.of("stun:stun3.l.google.com:19302"), "", ""));
        builder.add(new StunConfiguration(ImmutableList.of("stun:stun4.l.google.com:19302"), "", ""));
        // Same host as the line above, but on port 19305 instead of 19302.
        builder.add(new StunConfiguration(ImmutableList.of("stun:stun4.l.google.com:19305"), "", ""));
        // TURN entries cover two hosts over both UDP and TCP, each with and without an explicit
        // port 443, giving eight combinations.
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn-london.relay.example:443?transport=udp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn-london.relay.example?transport=udp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn.relay.example:443?transport=udp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn.relay.example?transport=udp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn-london.relay.example:443?transport=tcp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn-london.relay.example?transport=tcp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn.relay.example:443?transport=tcp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));
        builder.add(new StunConfiguration(ImmutableList.of("turn:turn.relay.example?transport=tcp"), monitorConfiguration.turnUsername, monitorConfiguration.turnCredential));

        // The builder keeps the order of the add calls, so every STUN entry comes before every
        // TURN entry.
        return builder.build();
    }
}
