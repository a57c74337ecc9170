/*
 * Result of a finished recording: a timestamp, an image size and the data bytes, stored as the
 * references passed in.
 */
package com.eldalix.ttm.backend.common.video;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.types.ImageSize;

import javax.annotation.Nonnull;

public class VideoRecorderAsset {

    public long timestamp;
    @Nonnull
    public ImageSize size;
    @Nonnull
    public byte[] data;

    @ObjectiveCName("init")
    public VideoRecorderAsset(long timestamp, @Nonnull ImageSize size, @Nonnull byte[] data) {
        this.timestamp = timestamp;
        this.size = size;
        this.data = data;
    }
}
