package handlers;

import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMicSensitivitySettings;

/**
 * The microphone sensitivity settings' volume listener: each measured volume goes to the settings'
 * listeners.
 */
public final class MicSensitivityVolumeListener implements AudioVolumeDataProducer.AudioVolumeListener {
    public final BabyStationMicSensitivitySettings settings;

    public MicSensitivityVolumeListener(BabyStationMicSensitivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onVolumeChanged(double audioVolume) {
        settings.listeners.notifyListeners(l -> l.onSensitivityChanged(audioVolume));
    }
}
