package com.eldalix.ttm.backend.common.video.motiondetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
