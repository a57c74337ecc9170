package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

/**
 * Implemented by the owner passed into BabyStationCameraManager's constructor.
 */
public interface BabyStationCameraManagerListener {
    /**
     * It camera is ready to use to show video on screen.
     */
    void onCameraReady();

    void onCameraStarted();

    void onCameraStopped();

    void onCameraSwitched();

    void onCameraFailed();

    void onCameraStateChanged();
}
