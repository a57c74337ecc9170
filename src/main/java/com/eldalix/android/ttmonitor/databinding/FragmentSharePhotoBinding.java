package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/** View binding of R.layout.fragment_share_photo (hand-written like the generated ones). */
public final class FragmentSharePhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final View shutterTop;

  @NonNull
  public final View shutterBottom;

  @NonNull
  public final CircularProgressIndicator loadingIndicator;

  private FragmentSharePhotoBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull FrameLayout previewContainer, @NonNull ImageView previewImage, @NonNull View shutterTop, @NonNull View shutterBottom, @NonNull CircularProgressIndicator loadingIndicator) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.previewContainer = previewContainer;
    this.previewImage = previewImage;
    this.shutterTop = shutterTop;
    this.shutterBottom = shutterBottom;
    this.loadingIndicator = loadingIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSharePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSharePhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_share_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSharePhotoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.previewContainer;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }
      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }
      id = R.id.shutterTop;
      View shutterTop = ViewBindings.findChildViewById(rootView, id);
      if (shutterTop == null) {
        break missingId;
      }
      id = R.id.shutterBottom;
      View shutterBottom = ViewBindings.findChildViewById(rootView, id);
      if (shutterBottom == null) {
        break missingId;
      }
      id = R.id.loadingIndicator;
      CircularProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }
      return new FragmentSharePhotoBinding((LinearLayout) rootView, toolbar, previewContainer, previewImage, shutterTop, shutterBottom, loadingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
