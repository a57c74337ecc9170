package com.eldalix.ttm.backend.common.video;

import javax.annotation.Nonnull;

/**
 * A photo taken by the camera: the encoded image and its size in pixels.
 */
public class PhotoAsset {

    @Nonnull
    public final byte[] data;

    public final int width;

    public final int height;

    public PhotoAsset(@Nonnull byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
