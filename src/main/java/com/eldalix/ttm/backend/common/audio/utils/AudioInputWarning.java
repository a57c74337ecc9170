package com.eldalix.ttm.backend.common.audio.utils;

/**
 * Warnings about the microphone input that AudioManagerListener.onInputWarning reports.
 */
public class AudioInputWarning {

    public enum AudioInputWarningType {
        ZERO_VOLUME,
        NO_AUDIO_DATA_COMING
    }
}
