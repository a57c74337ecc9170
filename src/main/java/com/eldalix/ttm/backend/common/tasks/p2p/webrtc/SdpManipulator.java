/*
 * Three public fields, all null until set: codec, lines and payloadCodecs.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import java.util.HashMap;

public class SdpManipulator {

    public String codec = null;
    public String[] lines = null;
    public HashMap<String, String> payloadCodecs = null;
}
