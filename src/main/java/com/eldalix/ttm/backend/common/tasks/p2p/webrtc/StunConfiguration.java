/*
 * Immutable holder for one ICE server entry: its URLs plus username and credential, stored as
 * given without copying or checks.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import java.util.List;

public class StunConfiguration {

    public final List<String> urls;

    public final String username;

    public final String credential;

    public StunConfiguration(List<String> urls, String username, String credential) {
        this.urls = urls;
        this.username = username;
        this.credential = credential;
    }
}
