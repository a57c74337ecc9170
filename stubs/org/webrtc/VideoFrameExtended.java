// Stand-in for org.webrtc.VideoFrameExtended of the app's own WebRTC build, which no registry serves; written from
// the app's calls: a WebRTC video frame that also tells whether the camera saw low light and faces the user.
package org.webrtc;

public class VideoFrameExtended extends VideoFrame {
    public final boolean isLowLight;
    public final boolean isFrontFacing;

    public VideoFrameExtended(VideoFrame.Buffer buffer, int rotation, long timestampNs, boolean isLowLight, boolean isFrontFacing) {
        super(buffer, rotation, timestampNs);
        this.isLowLight = isLowLight;
        this.isFrontFacing = isFrontFacing;
    }
}
