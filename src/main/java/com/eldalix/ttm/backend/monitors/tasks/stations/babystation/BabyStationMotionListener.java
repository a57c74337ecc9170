/*
 * Receives the camera motion detector's events for a BabyStation. Data and state changes are
 * relayed to the station's local listeners, and reported movements are broadcast to parents while
 * monitoring runs. A detected motion triggers a photo or a background video capture for the
 * activity log. The motion handlers return early when the stored motion sensitivity is OFF, and a
 * reset or a sensitivity change sends a fresh state message only when a parent is connected.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorListener;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorState;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import javax.annotation.Nonnull;

class BabyStationMotionListener implements CameraMotionDetectorListener {
    public final BabyStation station;

    public BabyStationMotionListener(BabyStation station) {
        this.station = station;
    }

    @Override
    public final void onMotionData(@Nonnull Object state) {
        // The raw motion data goes only to the local baby station listeners, not to parents.
        station.babyStationListeners.notifyListeners(new BabyStationCallbackAdapter(3, state));

    }

    @Override
    public final void onMotionStateChanged(@Nonnull CameraMotionDetector.MotionState state) {
        // The stored setting is checked rather than the detector, so a change of motion state
        // while the setting is OFF never starts a capture.
        if (station.localSettings.getMotionSensitivity() == CameraMotionDetectionSensitivity.OFF) {
            return;
        }

        ActiveMonitoringSession session = station.activeSession;
        // Only a change into MOTION_DETECTED captures, and only for a session without cloud sync;
        // the motion capture setting chooses photo or video.
        if (session != null && !session.isSyncEnabled() && state == CameraMotionDetector.MotionState.MOTION_DETECTED) {
            // ordinal 0 captures a photo, ordinal 1 a video
            int ordinal = station.eventsSettings.getMotionCapture().ordinal();
            CameraAndDisplay cameraAndDisplay = station.cameraAndDisplay;
            if (ordinal == 0) {
                cameraAndDisplay.capturePhoto(new BabyStationCallbackAdapter(1, this));
            } else if (ordinal == 1) {
                // The capture runs on the background thread with the cached video before the
                // motion; the session drops it while another video runs or one was taken lately.
                DefinedThreads.backgroundExecutor.execute(new BabyStationMotionTask(this, 0, null));
            }
        }
    }

    @Override
    public final void onMotionStateReset() {
        if (station.hasConnectedStations()) {
            // A reset or sensitivity change reaches parents as a full state message, and only when
            // at least one is connected.
            station.sendStateUpdate();
        }
    }

    @Override
    public final void onSensitivityChanged() {
        if (station.hasConnectedStations()) {
            station.sendStateUpdate();
        }
    }

    @Override
    public final void onDetectorStateUpdated(@Nonnull CameraMotionDetectorState state) {
        station.babyStationListeners.notifyListeners(new BabyStationCallbackAdapter(0, state));
    }

    @Override
    public final void onMotionStateUpdated(@Nonnull CameraMotionDetector.MotionState state) {
        station.babyStationListeners.notifyListeners(new BabyStationCallbackAdapter(2, state));
    }

    @Override
    public final void onMovementReported() {
        if (station.localSettings.getMotionSensitivity() != CameraMotionDetectionSensitivity.OFF) {
            // A movement is sent as a motion packet only while active monitoring runs, not while
            // the first connection is still being prepared.
            if (station.monitoringState == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING) {
                station.sendMessageToAll(new CommonMessages.MotionInfoPacket());
            }
        }
    }

    @Override
    public final void onActivityDetectionStateChanged() {
        // The local listeners are told that motion detection has become possible or impossible,
        // for instance after interruptions change.
        station.babyStationListeners.notifyListeners(new BabyStationCallbackDispatcher(2));
    }

}
