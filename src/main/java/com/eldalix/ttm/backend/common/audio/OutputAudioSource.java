package com.eldalix.ttm.backend.common.audio;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * A source pulled by the output side; OggPlayer returns 0 when stopped or finished.
 */
public interface OutputAudioSource {
    /**
     * @return buffer of your data
     */
    short[] getOutputBuffer();


    /**
     * @param buffer buffer to fill
     * @param length is requested output length
     * @return output audio count, smaller or equal to length
     */
    @ObjectiveCName("readSamples:length:")
    int readSamples(short[] buffer, int length);

    String getName();

    void onPlaybackEnd();
}
