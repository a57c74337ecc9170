/*
 * Declares the callbacks for audio monitor events: raw samples, encoded chunks with their data
 * type, volume in decibels, start, stop, errors and voice-state changes.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;

public interface AudioBabyMonitorListener {

    void onEncodedData(byte[] data, int length, boolean enabled, RangeContainer.DataType dataType);

    void onError(Exception exception);

    void onSamples(short[] samples, boolean isOnboarding);

    void onStarted();

    void onStopped();

    void onVoiceStateChanged(VoiceState voiceState);

    void onVolumeChanged(double decibels);
}
