package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;

import javax.annotation.Nonnull;

/**
 * Callbacks that AudioMonitor dispatches to its listeners. onAudioSamples comes without the
 * source's end flag, and onVoiceStateChanged fires only while monitoring and only on an actual
 * change.
 */
public interface SenderAudioListener {

    void onAudioSamples(short[] samples);
    void onAudioData(int senderId, RangeContainer.DataType dataType, boolean endOfStream, byte[] buffer);
    void onVoiceStateChanged(VoiceState newState);
    void onAudioInterrupted(@Nonnull AudioInterruptionReason reason);
    void onAudioResumed();
    void onError(Exception ex);
    void onVolumeChanged(double noiseMeterVolume);

}
