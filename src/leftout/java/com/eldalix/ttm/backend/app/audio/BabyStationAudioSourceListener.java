package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;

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
