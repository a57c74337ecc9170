/*
 * Forwards each microphone volume reading to the listeners of the mic sensitivity settings,
 * wrapping the value in a notifier of kind 1 so each registered listener receives the new volume.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;

public final class BabyStationMicVolumeListener implements AudioVolumeDataProducer.AudioVolumeListener {

  public final BabyStationMicSensitivitySettings babyStationMicSensitivitySettings;

  public BabyStationMicVolumeListener(BabyStationMicSensitivitySettings babyStationMicSensitivitySettings) {
    this.babyStationMicSensitivitySettings = babyStationMicSensitivitySettings;
  }

  @Override
  public void onVolumeChanged(double v) {
    MicSensitivityNotifier callback = new MicSensitivityNotifier(1, v);
    this.babyStationMicSensitivitySettings.listeners.notifyListeners(callback);
  }
}
