// Stand-in for org.webrtc.LightingConditionsDetector of the app's own WebRTC build, which no registry serves;
// written from the app's calls: it measures the mean brightness of a frame's luma plane and reports the exposure
// level it falls in whenever the level changes.
package org.webrtc;

import java.nio.ByteBuffer;

public class LightingConditionsDetector {

    public interface Listener {
        void onLightingStateChanged(ImageExposureLevel exposureState);
    }

    public Listener lightingConditionsListener;

    /** The level of the last measured frame; null before the first one (or after reset). */
    public ImageExposureLevel lastExposureState;

    public void processLightingConditions(VideoFrame frame) {
        VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();
        if (buffer == null) {
            return;
        }
        try {
            ByteBuffer y = buffer.getDataY();
            long sum = 0;
            int count = 0;
            // every 8th pixel of every 8th row is enough for the mean
            for (int row = 0; row < buffer.getHeight(); row += 8) {
                for (int col = 0; col < buffer.getWidth(); col += 8) {
                    sum += y.get(row * buffer.getStrideY() + col) & 0xff;
                    count++;
                }
            }
            float brightness = count == 0 ? 0f : sum / (count * 255f);
            ImageExposureLevel level = ImageExposureLevel.VERY_HIGH;
            for (ImageExposureLevel candidate : ImageExposureLevel.values()) {
                if (brightness >= candidate.getMin() && brightness < candidate.getMax()) {
                    level = candidate;
                    break;
                }
            }
            if (level != lastExposureState) {
                lastExposureState = level;
                Listener listener = lightingConditionsListener;
                if (listener != null) {
                    listener.onLightingStateChanged(level);
                }
            }
        } finally {
            buffer.release();
        }
    }

    public void reset() {
        lastExposureState = null;
    }
}
