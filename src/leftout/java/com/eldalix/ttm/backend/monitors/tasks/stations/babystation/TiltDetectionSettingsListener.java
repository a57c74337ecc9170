package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetector;
import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.EventsSettings;

/**
 * Reacts to changed event settings by updating monitoring and tilt detection on the station.
 */
public final class TiltDetectionSettingsListener implements EventsSettings.Listener {
    public final BabyStation station;

    public TiltDetectionSettingsListener(BabyStation babyStation) {
        this.station = babyStation;
    }

    @Override // com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.EventsSettings.Listener
    public final void onSettingsChanged() {
        LogLevel logLevel = BabyStation.LOG_LEVEL;
        BabyStation babyStation = this.station;
        // Settings must be reloaded first so that updateMonitoring and the tilt flag both see the
        // new values.
        babyStation.reloadEventsSettings();
        babyStation.updateMonitoring();
        boolean tiltDetectionEnabled = babyStation.tiltDetectionEnabled;
        DeviceTiltDetector detector = babyStation.tiltDetector;
        // The detector is started or stopped on every change, even when the tilt flag kept its
        // value.
        if (tiltDetectionEnabled) {
            detector.start();
        } else {
            detector.stop();
        }
    }
}
