package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import java.util.HashMap;

/**
 * All fields are public and start null; callers fill them.
 */
public class SdpManipulator {

    public String sdp = null;
    public String[] sdpLines = null;
    public HashMap<String, String> attributes = null;
}
