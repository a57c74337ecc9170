package com.eldalix.ttm.backend.common.audio.utils;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

/**
 * Warnings about the microphone input that AudioManagerListener.onInputWarning reports.
 */
public class AudioInputWarning {

    public enum AudioInputWarningType {
        ZERO_VOLUME,
        NO_AUDIO_DATA_COMING
    }

    public interface Listener {
        void onAudioInputWarning(AudioInputWarningType type);
    }

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(AudioInputWarning.class, logLevel.level);
    public final MulticastListener<Listener> listeners = new MulticastListener<>();
    /** When the last samples came in; the no-audio check measures from it. */
    public long lastAudioDataTime = System.currentTimeMillis();
    public long noAudioTimeoutMillis = 5000L;
    public AudioInputWarningType currentWarning;
}
