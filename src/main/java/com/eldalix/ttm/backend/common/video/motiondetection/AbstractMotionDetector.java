package com.eldalix.ttm.backend.common.video.motiondetection;

import javax.annotation.Nonnull;

/**
 * Detects motion by comparing the brightness of a frame with a slowly updated background, done
 * entirely here for platforms that hand over plain luminance planes ({@code byte[rows][columns]},
 * values 0 to 255 unsigned).
 *
 * The background starts with the first frame, and again after {@link #reset()} or when the frame
 * size changes; such a frame reports no motion. Every later frame is first blended into the
 * background with {@link CameraMotionDetectorConfiguration#backgroundAlpha}; the score is the
 * share of pixels whose brightness differs from the background by more than
 * {@link CameraMotionDetectorConfiguration#difference}.
 */
public abstract class AbstractMotionDetector implements CameraMotionDetectorPlatformInbound {

    private double[][] background;

    @Nonnull
    @Override
    public synchronized CameraMotionDetection detectMotion(@Nonnull Object videoFrame, @Nonnull CameraMotionDetectorConfiguration configuration) {
        byte[][] frame = (byte[][]) videoFrame;
        int rows = frame.length;
        int columns = rows > 0 ? frame[0].length : 0;
        if (rows == 0 || columns == 0) {
            return new CameraMotionDetection(0f, null);
        }

        if (background == null || background.length != rows || background[0].length != columns) {
            background = new double[rows][columns];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    background[y][x] = frame[y][x] & 0xff;
                }
            }
            return new CameraMotionDetection(0f, null);
        }

        double alpha = configuration.backgroundAlpha;
        long differing = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int pixel = frame[y][x] & 0xff;
                background[y][x] = (1 - alpha) * background[y][x] + alpha * pixel;
                if (Math.abs(pixel - Math.round(background[y][x])) > configuration.difference) {
                    differing++;
                }
            }
        }
        return new CameraMotionDetection((float) differing / (rows * columns), null);
    }

    @Override
    public synchronized void reset() {
        background = null;
    }
}
