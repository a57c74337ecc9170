// Stand-in for org.webrtc.LowLightEffector of the app's own WebRTC build, which no registry serves; written from
// the app's calls. The build's effect runs on the GPU; this one brightens the luma plane of the frame on the CPU
// (doubling each value) while enabled, and hands on the brightened frame with the original buffer; the frame it is
// handed is released.
package org.webrtc;

import java.nio.ByteBuffer;

public class LowLightEffector {

    public interface EffectorCallback {
        void onFrameProcessed(VideoFrame frame, VideoFrame.I420Buffer originalI420Buffer);
    }

    private boolean enabled = false;

    public void init() {
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void release() {
        enabled = false;
    }

    public boolean needToProcessFrame() {
        return enabled;
    }

    public void processFrame(VideoFrame frame, EffectorCallback callback) {
        VideoFrame.I420Buffer original = frame.getBuffer().toI420();
        int width = original.getWidth();
        int height = original.getHeight();
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        ByteBuffer source = original.getDataY();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                y.put((byte) Math.min(255, (source.get(row * original.getStrideY() + col) & 0xff) * 2));
            }
        }
        y.rewind();
        original.retain();
        VideoFrame.I420Buffer brightened = JavaI420Buffer.wrap(width, height, y, width,
                original.getDataU(), original.getStrideU(), original.getDataV(), original.getStrideV(), original::release);
        callback.onFrameProcessed(new VideoFrame(brightened, frame.getRotation(), frame.getTimestampNs()), original);
        // The effector takes the frame it is handed (the processor releases only the frames it doesn't filter): its
        // camera texture goes back, else the camera's next frames never come.
        frame.release();
    }
}
