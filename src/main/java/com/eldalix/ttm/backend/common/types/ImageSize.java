package com.eldalix.ttm.backend.common.types;

/**
 * Width and height of an image or video in pixels.
 */
public class ImageSize {

    public final int width;

    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
