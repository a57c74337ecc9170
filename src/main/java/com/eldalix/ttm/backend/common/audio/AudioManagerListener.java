/*
 * Receives AudioManager events: status changes when platform input starts or stops, errors from
 * failed platform calls, and audio interruptions and resumptions.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning;

import javax.annotation.Nonnull;

public interface AudioManagerListener {
    void onStatusChanged();
    void onError(Exception e);
    void onInputWarning(AudioInputWarning.AudioInputWarningType warningType);
    void onAudioInterrupted(@Nonnull AudioInterruptionReason reason);
    void onAudioResumed();
}
