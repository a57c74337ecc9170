// Stand-in for WebRTC's JniCommon (io.getstream:stream-webrtc-android is served, but its native engine loads on no JVM):
// the members of the library class, without the native side: byte buffers are the JVM's direct buffers, and no
// native object holds a reference count here.
package org.webrtc;

import java.nio.ByteBuffer;

public class JniCommon {
    public static void nativeAddRef(long refCountedPointer) {}

    public static void nativeReleaseRef(long refCountedPointer) {}

    public static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    public static void nativeFreeByteBuffer(ByteBuffer buffer) {}
}
