// Stand-in for WebRTC's SoftwareVideoDecoderFactory (the library's native engine loads on no JVM): the engine's
// software codecs are not rebuilt, so it offers none; the stand-in connection hands frames on undecoded.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
