package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;

public interface SenderStationAudioSourceListener {

    /**
     * Encoded audio data.
     * @param data data
     * @param length how much of data is actually used
     */
    void onAudioData(int length, RangeContainer.DataType types, boolean finished, byte[] data);

    /**
     * @param volume current volume
     */
    void onVolumeChanged(double volume);

    /**
     * Gets each raw block before the delay, with isHigh from the volume threshold.
     */
    void onAudioSamples(short[] samples, boolean isHigh);
}
