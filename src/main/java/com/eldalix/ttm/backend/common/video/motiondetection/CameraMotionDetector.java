package com.eldalix.ttm.backend.common.video.motiondetection;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Motion detection of the sender's camera: the chosen sensitivity, the interruptions that pause
 * it, and the state of the frames analysed so far. Frames are compared by {@link #frameAnalyzer};
 * changes are reported to {@link #listeners}. Callers change the fields under the detector's lock.
 */
public class CameraMotionDetector {

    public enum MotionState {
        NO_MOTION,
        MOTION_DETECTED
    }

    @Nonnull
    public final CameraMotionDetectorPlatformInbound frameAnalyzer;

    public final MainThreadListener<CameraMotionDetectorListener> listeners = new MainThreadListener<>();

    @Nonnull
    public CameraMotionDetectionSensitivity sensitivity = CameraMotionDetectionSensitivity.OFF;

    /**
     * While any interruption is present, frames are not analysed.
     */
    public final ArrayList<CameraMotionDetectorInterruption> interruptions = new ArrayList<>();

    @Nonnull
    public MotionState motionState = MotionState.NO_MOTION;

    /**
     * Time of the last analysed frame, null until a frame is analysed after a restart.
     */
    public Long lastCheckTime = null;

    /**
     * Consecutive analysed frames with motion.
     */
    public long motionFrameCount = 0;

    public CameraMotionDetector(@Nonnull CameraMotionDetectorPlatformInbound frameAnalyzer) {
        this.frameAnalyzer = frameAnalyzer;
    }

    public synchronized final void addInterruption(@Nonnull CameraMotionDetectorInterruption interruption) {
        if (!interruptions.contains(interruption)) {
            interruptions.add(interruption);
            notifyDetectorState();
        }
    }

    /**
     * Removing the last interruption restarts the detector, so analysis resumes on a new
     * background.
     */
    public synchronized final void removeInterruption(@Nonnull CameraMotionDetectorInterruption interruption) {
        if (interruptions.remove(interruption)) {
            if (interruptions.isEmpty()) {
                restart();
            } else {
                notifyDetectorState();
            }
        }
    }

    @Nonnull
    public synchronized final CameraMotionDetectorState getState() {
        return new CameraMotionDetectorState(sensitivity, motionState, ImmutableList.copyOf(interruptions));
    }

    /**
     * Starts over: the next frame becomes the new background and no motion is assumed.
     */
    public synchronized final void restart() {
        reset();
        motionState = MotionState.NO_MOTION;
        listeners.notifyListeners(CameraMotionDetectorListener::onMotionStateReset);
        notifyDetectorState();
    }

    /**
     * Stops reporting motion after the sensitivity was set to OFF.
     */
    public synchronized final void disable() {
        reset();
        motionState = MotionState.NO_MOTION;
        listeners.notifyListeners(CameraMotionDetectorListener::onSensitivityChanged);
        notifyDetectorState();
    }

    /**
     * Forgets the analysed frames; the next frame starts a new background.
     */
    public synchronized final void reset() {
        lastCheckTime = null;
        motionFrameCount = 0;
        frameAnalyzer.reset();
    }

    /**
     * Reports the current motion state after a frame was analysed; motion also counts as reported
     * movement.
     */
    public final void handleStateChange() {
        MotionState state = motionState;
        listeners.notifyListeners(listener -> listener.onMotionStateUpdated(state));
        if (state == MotionState.MOTION_DETECTED) {
            listeners.notifyListeners(CameraMotionDetectorListener::onMovementReported);
        }
    }

    private void notifyDetectorState() {
        CameraMotionDetectorState state = getState();
        listeners.notifyListeners(listener -> listener.onDetectorStateUpdated(state));
    }
}
