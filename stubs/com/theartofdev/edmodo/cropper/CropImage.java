package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the edmodo Android Image Cropper (no registry serves it): only the members the app
 * calls. The picker is the system's: a chooser for the apps that give an image; the crop is
 * {@link CropImageActivity}'s.
 */
public final class CropImage {

    /** The extra of the crop's result that holds its {@link ActivityResult}. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_SIZE = "CROP_IMAGE_EXTRA_SIZE";

    /** The request code the crop's result comes under. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** The result code of a failed crop. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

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

    /** Whether reading the picked file needs the storage permission, which is not granted yet. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return "file".equals(uri.getScheme())
                && context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** What to crop and how; only a square of the requested size is made. */
    public static final class ActivityBuilder {
        private final Uri source;
        private int size;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allow) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allow) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            this.size = width;
            return this;
        }

        /** Starts the crop; its result comes to the fragment under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class)
                    .putExtra(CROP_IMAGE_EXTRA_SOURCE, source)
                    .putExtra(CROP_IMAGE_EXTRA_SIZE, size);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The crop's outcome: the cropped image, or the error. */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
