/*
 * Callback receiving raw 16-bit audio samples, one array per call.
 */
package com.eldalix.ttm.backend.common.audio;

import com.google.j2objc.annotations.ObjectiveCName;

public interface InputAudioSource {
    @ObjectiveCName("processSamples:")
    void onAudioSamples(short[] samples);
}
