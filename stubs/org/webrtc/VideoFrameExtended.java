// Stand-in for org.webrtc.VideoFrameExtended of the app's own WebRTC build, which no registry serves; written from
// the app's calls: a WebRTC video frame that also tells whether motion may be detected on it (no low-light level
// change under way) and whether the camera faces the user.
package org.webrtc;

public class VideoFrameExtended extends VideoFrame {
    public final boolean canDetectMotionOnThisFrame;
    public final boolean isFrontFacing;

    public VideoFrameExtended(VideoFrame.Buffer buffer, int rotation, long timestampNs, boolean canDetectMotionOnThisFrame, boolean isFrontFacing) {
        super(buffer, rotation, timestampNs);
        this.canDetectMotionOnThisFrame = canDetectMotionOnThisFrame;
        this.isFrontFacing = isFrontFacing;
    }
}
