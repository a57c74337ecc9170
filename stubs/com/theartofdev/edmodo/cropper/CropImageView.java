package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for the edmodo cropper's view (see {@link CropImage}): only the options the app names.
 */
public final class CropImageView {

    private CropImageView() {
    }

    public enum CropShape { RECTANGLE, OVAL }

    public enum RequestSizeOptions { NONE, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }
}
