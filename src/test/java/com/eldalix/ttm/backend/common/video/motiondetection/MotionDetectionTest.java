package com.eldalix.ttm.backend.common.video.motiondetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.Test;

/** Motion detection on luminance frames, judged with the thresholds of the sensitivity levels. */
public class MotionDetectionTest {

    private static final int ROWS = 90;
    private static final int COLUMNS = 160;

    private final AbstractMotionDetector detector = new AbstractMotionDetector() { };

    private static byte[][] frame(int brightness) {
        byte[][] frame = new byte[ROWS][COLUMNS];
        for (byte[] row : frame) {
            java.util.Arrays.fill(row, (byte) brightness);
        }
        return frame;
    }

    /** A frame with the first {@code pixels} pixels (row by row) set to {@code brightness}. */
    private static byte[][] frameWithPatch(int background, int brightness, int pixels) {
        byte[][] frame = frame(background);
        for (int i = 0; i < pixels; i++) {
            frame[i / COLUMNS][i % COLUMNS] = (byte) brightness;
        }
        return frame;
    }

    private static boolean isMotion(CameraMotionDetection detection, CameraMotionDetectionSensitivity sensitivity) {
        return detection.score >= sensitivity.getConfiguration().threshold;
    }

    @Test
    public void framesThatDoNotChangeShowNoMotion() {
        CameraMotionDetectorConfiguration high = CameraMotionDetectionSensitivity.HIGH.getConfiguration();
        assertEquals(0f, detector.detectMotion(frame(80), high).score, 0f);
        for (int i = 0; i < 5; i++) {
            CameraMotionDetection detection = detector.detectMotion(frame(80), high);
            assertEquals(0f, detection.score, 0f);
            assertFalse(isMotion(detection, CameraMotionDetectionSensitivity.HIGH));
            assertNull(detection.data);
        }
        // A brightness shift within the allowed difference is no motion either.
        int shift = (int) high.difference - 5;
        assertEquals(0f, detector.detectMotion(frame(80 + shift), high).score, 0f);
    }

    @Test
    public void changingFramesAreJudgedByEachLevelsThreshold() {
        // 1% of the pixels change: enough for HIGH, not for MEDIUM or LOW.
        int onePercent = ROWS * COLUMNS / 100;
        for (CameraMotionDetectionSensitivity level : new CameraMotionDetectionSensitivity[]{
                CameraMotionDetectionSensitivity.HIGH, CameraMotionDetectionSensitivity.MEDIUM, CameraMotionDetectionSensitivity.LOW}) {
            detector.reset();
            detector.detectMotion(frame(60), level.getConfiguration());
            CameraMotionDetection detection = detector.detectMotion(frameWithPatch(60, 220, onePercent), level.getConfiguration());
            assertEquals(0.01f, detection.score, 0.0001f);
            assertEquals(level == CameraMotionDetectionSensitivity.HIGH, isMotion(detection, level));
        }

        // 10% of the pixels change: motion at every level.
        for (CameraMotionDetectionSensitivity level : new CameraMotionDetectionSensitivity[]{
                CameraMotionDetectionSensitivity.HIGH, CameraMotionDetectionSensitivity.MEDIUM, CameraMotionDetectionSensitivity.LOW}) {
            detector.reset();
            detector.detectMotion(frame(60), level.getConfiguration());
            assertTrue(isMotion(detector.detectMotion(frameWithPatch(60, 220, onePercent * 10), level.getConfiguration()), level));
        }
        assertNull(CameraMotionDetectionSensitivity.OFF.getConfiguration());
    }

    @Test
    public void aStillSceneBlendsIntoTheBackgroundAndANewSizeStartsOver() {
        CameraMotionDetectorConfiguration medium = CameraMotionDetectionSensitivity.MEDIUM.getConfiguration();
        detector.detectMotion(frame(60), medium);
        byte[][] changed = frameWithPatch(60, 220, ROWS * COLUMNS / 10);
        float first = detector.detectMotion(changed, medium).score;
        float later = first;
        for (int i = 0; i < 40; i++) {
            later = detector.detectMotion(changed, medium).score;
        }
        assertTrue(first > 0.09f);
        assertEquals(0f, later, 0f);

        // A frame of another size becomes the new background and reports no motion.
        assertEquals(0f, detector.detectMotion(new byte[COLUMNS][ROWS], medium).score, 0f);
    }

    @Test
    public void interruptionsPauseTheDetectorAndTheLastOneRemovedRestartsIt() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
        List<String> heard = new ArrayList<>();
        CameraMotionDetector motion = new CameraMotionDetector(detector);
        motion.listeners.setListener(new CameraMotionDetectorListener() {
            public void onMotionData(@Nonnull Object data) { }
            public void onMotionStateChanged(@Nonnull CameraMotionDetector.MotionState state) { }
            public void onMotionStateReset() { heard.add("reset"); }
            public void onSensitivityChanged() { heard.add("sensitivity"); }
            public void onDetectorStateUpdated(@Nonnull CameraMotionDetectorState state) { heard.add("state " + state.interruptions); }
            public void onMotionStateUpdated(@Nonnull CameraMotionDetector.MotionState state) { heard.add("motion " + state); }
            public void onMovementReported() { heard.add("movement"); }
            public void onActivityDetectionStateChanged() { }
        });
        motion.sensitivity = CameraMotionDetectionSensitivity.MEDIUM;
        CameraMotionDetectorConfiguration medium = motion.sensitivity.getConfiguration();
        detector.detectMotion(frame(60), medium);
        motion.lastCheckTime = 1000L;
        motion.motionFrameCount = 2;
        motion.motionState = CameraMotionDetector.MotionState.MOTION_DETECTED;

        motion.addInterruption(CameraMotionDetectorInterruption.LYING_DEVICE);
        motion.addInterruption(CameraMotionDetectorInterruption.LYING_DEVICE);
        motion.addInterruption(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE);
        motion.removeInterruption(CameraMotionDetectorInterruption.LYING_DEVICE);
        CameraMotionDetectorState paused = motion.getState();
        assertEquals(List.of(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE), paused.interruptions);
        assertEquals(CameraMotionDetector.MotionState.MOTION_DETECTED, paused.motionState);
        assertEquals(List.of("state [lyingDevice]", "state [lyingDevice, lowCameraExposure]", "state [lowCameraExposure]"), heard);

        heard.clear();
        motion.removeInterruption(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE);
        assertEquals(List.of("reset", "state []"), heard);
        assertNull(motion.lastCheckTime);
        assertEquals(0, motion.motionFrameCount);
        assertEquals(CameraMotionDetector.MotionState.NO_MOTION, motion.getState().motionState);
        // The restart dropped the background: a changed frame only starts a new one.
        assertEquals(0f, detector.detectMotion(frameWithPatch(60, 220, ROWS * COLUMNS / 10), medium).score, 0f);

        heard.clear();
        motion.motionState = CameraMotionDetector.MotionState.MOTION_DETECTED;
        motion.handleStateChange();
        motion.disable();
        assertEquals(List.of("motion MOTION_DETECTED", "movement", "sensitivity", "state []"), heard);
    }
}
