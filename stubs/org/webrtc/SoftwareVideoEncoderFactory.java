// Stand-in for WebRTC's SoftwareVideoEncoderFactory (the library's native engine loads on no JVM): the engine's
// software codecs are not rebuilt, so it offers none; the stand-in connection hands frames on unencoded.
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
