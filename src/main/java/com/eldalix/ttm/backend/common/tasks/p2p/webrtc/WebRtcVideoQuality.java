/*
 * Maps the three video quality levels to and from the protobuf quality type and keeps one
 * resolution and frame-rate preset per level. Conversion in either direction falls back to HIGH
 * for any value that is not LOW or MEDIUM.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import javax.annotation.Nonnull;

import pb.PbComm;

public enum WebRtcVideoQuality {

    /**
     * The lowest video quality available.
     * */
    LOW,

    /**
     * The medium video quality available.
     * */
    MEDIUM,

    /**
     * The highest video quality available.
     * */
    HIGH;

    /**
     * Each preset gives width, height and frames per second, so LOW is 320x180 at 15 fps.
     */
    public static VideoQualityPresets lowPresets = new VideoQualityPresets(320, 180, 15);
    public static VideoQualityPresets mediumPresets = new VideoQualityPresets(640, 360, 20);
    /**
     * HIGH keeps MEDIUM's 20 fps and doubles each dimension, from 640x360 to 1280x720.
     */
    public static VideoQualityPresets highPresets = new VideoQualityPresets(1280, 720, 20);

    public static WebRtcVideoQuality fromProto(@Nonnull PbComm.VideoQualityType type) {
        // Any protobuf value other than LOW or MEDIUM becomes HIGH, including unrecognized values.
        switch (type) {
            case LOW:
                return LOW;
            case MEDIUM:
                return MEDIUM;
            default:
                return HIGH;
        }
    }

    public PbComm.VideoQualityType toProto() {
        switch (this) {
            case LOW:
                return PbComm.VideoQualityType.LOW;
            case MEDIUM:
                return PbComm.VideoQualityType.MEDIUM;
            default:
                return PbComm.VideoQualityType.HIGH;
        }
    }

    /**
     * A plain holder whose fields stay public and can be changed after construction.
     */
    public static class VideoQualityPresets {
        public int width;
        public int height;
        public int fps;

        public VideoQualityPresets(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }

        @Override
        public String toString() {
            return "VideoQualityPresets{" +
                    "width=" + width +
                    ", height=" + height +
                    ", fps=" + fps +
                    '}';
        }
    }
}
