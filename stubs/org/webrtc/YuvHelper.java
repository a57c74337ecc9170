// Stand-in for WebRTC's YuvHelper (io.getstream:stream-webrtc-android is served, but its native libyuv loads on no
// JVM): copyPlane, the member the library's VideoFrameDrawer calls for a frame's planes, copying row by row here.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Copies a plane of width x height bytes from src (rows srcStride apart) to dst (rows dstStride apart). */
    public static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int width, int height) {
        ByteBuffer from = src.duplicate();
        ByteBuffer to = dst.duplicate();
        for (int row = 0; row < height; row++) {
            from.limit(from.capacity());
            from.position(row * srcStride);
            from.limit(row * srcStride + width);
            to.position(row * dstStride);
            to.put(from);
        }
    }
}
