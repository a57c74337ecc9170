package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetector;
import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.EventsSettings;

/**
 * Reacts to changed event settings by updating monitoring and tilt detection on the station.
 */
public final class BabyStationEventsSettingsListener implements EventsSettings.Listener {
    public final BabyStation station;

    public BabyStationEventsSettingsListener(BabyStation babyStation) {
        this.station = babyStation;
    }

    @Override // com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.EventsSettings.Listener
    public final void onSettingsChanged() {
        BabyStation babyStation = this.station;
        // The capture flags are updated first so that the video cache, the camera state and the tilt
        // flag all see the new values.
        babyStation.updateCaptureFlags();
        babyStation.updateVideoCache();
        babyStation.cameraAndDisplay.refreshState();
        boolean tiltDetectionEnabled = babyStation.tiltEnabled;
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
