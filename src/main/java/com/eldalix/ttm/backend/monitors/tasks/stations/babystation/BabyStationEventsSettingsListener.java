package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.EventsSettings;

/**
 * Applies changed activity-log capture settings: the capture flags, the tilt detector and the
 * video cache depend on them, as does the camera state.
 */
public class BabyStationEventsSettingsListener implements EventsSettings.Listener {

    public final BabyStation station;

    public BabyStationEventsSettingsListener(BabyStation station) {
        this.station = station;
    }

    @Override
    public void onSettingsChanged() {
        station.updateCaptureFlags();
        if (station.tiltEnabled) {
            station.tiltDetector.start();
        } else {
            station.tiltDetector.stop();
        }
        station.updateVideoCache();
        station.cameraAndDisplay.refreshState();
    }
}
