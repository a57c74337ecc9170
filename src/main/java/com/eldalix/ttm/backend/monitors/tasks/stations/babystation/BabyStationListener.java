package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorState;

import javax.annotation.Nonnull;

/**
 * Methods in this interface should be implemented by platform specific code.
 * This callbacks will be called from Baby Station backend logic on main thread
 */
public interface BabyStationListener extends BabyStationIndependentRun.Listener {

    /**
     * Called when any error occurs during connection.
     * @param exception is non null.
     */
    void onError(@Nonnull Exception exception);

    /**
     * Called when Connections State is changed. This occurs every time when new station wants to connect
     * or station was connected successfully or disconnected.
     * Warning! When this callback is called with {@link BabyStationConnectionsState#NO_STATION_CONNECTED} parameter,
     * below in this file there can be callback {@link BabyStationListener#onStationDisconnected()} called too.
     * @param newState new connections state is non null.
     */
    @ObjectiveCName(value = "onConnectionsStateChanged:")
    void onConnectionsStateChanged(@Nonnull BabyStationMonitoringState newState);

    /**
     * Called on the main thread when a session with a parent station starts; session is non null.
     */
    @ObjectiveCName(value = "onSessionStarted:")
    void onSessionStarted(@Nonnull BabyToParentSession session);

    /**
     * Called when all clients of baby station are disconnected.
     */
    void onStationDisconnected();

    /**
     * Called during session each second to notify about elapsed time
     * @param durationInMs elapsed time from the beginning of session in milliseconds.
     */
    @ObjectiveCName(value = "onDurationChanged:")
    void onDurationChanged(long durationInMs);

    /**
     * @param decibels From 0 to 100 with UI dependent step
     */
    @ObjectiveCName(value = "onVolumeChanged:")
    void onVolumeChanged(double decibels);

    /**
     * Called when the given session is paused; session is non null.
     */
    @ObjectiveCName(value = "onSessionPaused:")
    void onSessionPaused(@Nonnull BabyToParentSession session);

    /**
     * Called when the given session ends; session is non null.
     */
    @ObjectiveCName(value = "onSessionEnded:")
    void onSessionEnded(@Nonnull BabyToParentSession session);

    /**
     * The only method here that returns a value: the backend asks the platform for this session's
     * progress.
     */
    @ObjectiveCName(value = "getSessionProgress:")
    float getSessionProgress(@Nonnull BabyToParentSession session);

    /**
     * Motion detection news for the screen; the platform overrides the ones it shows.
     * onEventUpdated carries the platform data of an analysed frame.
     */
    default void onEventUpdated(@Nonnull Object motionData) {
    }

    default void onMotionDetectorState(@Nonnull CameraMotionDetectorState state) {
    }

    default void onMotionState(@Nonnull CameraMotionDetector.MotionState state) {
    }

    /**
     * The station's state changed as a whole (e.g. activity detection switched).
     */
    default void onStationUpdated() {
    }

    /**
     * The screen stopped showing a parent's "see me" video.
     */
    default void onRemoteVideoStopped() {
    }
}
