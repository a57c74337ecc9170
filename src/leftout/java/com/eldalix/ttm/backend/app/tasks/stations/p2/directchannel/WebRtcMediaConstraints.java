package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import java.util.Map;

/**
 * Constraints passed to the platform's createOffer and createAnswer; callers here pass null maps.
 */
public class WebRtcMediaConstraints {

    public Map<String, String> mandatory;
    public Map<String, String> optional;

    public WebRtcMediaConstraints(Map<String, String> mandatory, Map<String, String> optional) {
        this.mandatory = mandatory;
        this.optional = null;
    }
}
