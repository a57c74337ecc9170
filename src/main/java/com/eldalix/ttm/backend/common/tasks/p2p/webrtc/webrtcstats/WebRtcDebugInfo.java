package com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Debug values of one WebRTC connection, shown as "name: value" lines.
 */
public class WebRtcDebugInfo {

    public final Map<String, Object> values;

    public WebRtcDebugInfo(@Nonnull Map<String, ?> values) {
        this.values = new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return text.toString();
    }
}
