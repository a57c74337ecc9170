/*
 * Holds mandatory and optional string constraints for offer and answer creation; the constructor
 * sets optional to null.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import java.util.Map;

public class WebRtcMediaConstraints {

    public Map<String, String> mandatory;
    public Map<String, String> optional;

    public WebRtcMediaConstraints(Map<String, String> mandatory) {
        this.mandatory = mandatory;
        this.optional = null;
    }
}
