package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.AvatarImageView;

/** View binding of include_avatar_preview (as the build's binding generator writes it). */
public final class IncludeAvatarPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout illustrationContainer;

  @NonNull
  public final LottieAnimationView lottieAvatar;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final AvatarImageView imageView;

  @NonNull
  public final ImageView imagePlaceholder;

  private IncludeAvatarPreviewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout illustrationContainer, @NonNull LottieAnimationView lottieAvatar, @NonNull FrameLayout imageContainer, @NonNull AvatarImageView imageView, @NonNull ImageView imagePlaceholder) {
    this.rootView = rootView;
    this.illustrationContainer = illustrationContainer;
    this.lottieAvatar = lottieAvatar;
    this.imageContainer = imageContainer;
    this.imageView = imageView;
    this.imagePlaceholder = imagePlaceholder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAvatarPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAvatarPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_avatar_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAvatarPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.illustrationContainer;
      FrameLayout illustrationContainer = ViewBindings.findChildViewById(rootView, id);
      if (illustrationContainer == null) {
        break missingId;
      }

      id = R.id.lottieAvatar;
      LottieAnimationView lottieAvatar = ViewBindings.findChildViewById(rootView, id);
      if (lottieAvatar == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.avatarImage;
      AvatarImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imagePlaceholder;
      ImageView imagePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imagePlaceholder == null) {
        break missingId;
      }

      return new IncludeAvatarPreviewBinding((FrameLayout) rootView, illustrationContainer, lottieAvatar, imageContainer, imageView, imagePlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
