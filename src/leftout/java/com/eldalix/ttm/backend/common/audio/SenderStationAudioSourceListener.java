package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;

public interface BabyStationAudioSourceListener {

    /**
     * Encoded audio data.
     * @param data data
     * @param length how much of data is actually used
     */
    void onEncodedData(byte[] data, int length, boolean finished, RangeContainer.DataType types);

    /**
     * @param volume current volume
     */
    void onVolume(double volume);

    /**
     * Gets each raw block before the delay, with isHigh from the volume threshold.
     */
    void onAudioSamples(short[] samples, boolean isHigh);
}
