package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the edmodo Android Image Cropper (no registry serves it): only the members the app
 * calls. The picker is the system's: a chooser for the apps that give an image.
 */
public final class CropImage {

    private CropImage() {
    }

    /** A chooser over the apps that pick an image (the gallery, files). */
    public static Intent getPickImageChooserIntent(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pick, null);
    }

    /** The picked image's address from the picker's result (null without one). */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data != null ? data.getData() : null;
    }
}
