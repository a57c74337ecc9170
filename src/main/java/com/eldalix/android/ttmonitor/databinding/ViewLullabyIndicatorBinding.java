package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;

/** View binding of view_lullaby_indicator (as the build's binding generator writes it); the playback time is also read as timeLabel */
public final class ViewLullabyIndicatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivMusicIcon;

  @NonNull
  public final LottieAnimationView lottieLoopAnim;

  @NonNull
  public final TextView playbackTimeText;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final TextView tvLabel;

  private ViewLullabyIndicatorBinding(@NonNull View rootView, @NonNull ImageView ivBackground, @NonNull ImageView ivMusicIcon, @NonNull LottieAnimationView lottieLoopAnim, @NonNull TextView playbackTimeText, @NonNull TextView timeLabel, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.ivMusicIcon = ivMusicIcon;
    this.lottieLoopAnim = lottieLoopAnim;
    this.playbackTimeText = playbackTimeText;
    this.timeLabel = timeLabel;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLullabyIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLullabyIndicatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_lullaby_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLullabyIndicatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }
      id = R.id.ivMusicIcon;
      ImageView ivMusicIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicIcon == null) {
        break missingId;
      }
      id = R.id.lottieLoopAnim;
      LottieAnimationView lottieLoopAnim = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoopAnim == null) {
        break missingId;
      }
      id = R.id.playbackTimeText;
      TextView playbackTimeText = ViewBindings.findChildViewById(rootView, id);
      if (playbackTimeText == null) {
        break missingId;
      }
      TextView timeLabel = playbackTimeText;
      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }
      return new ViewLullabyIndicatorBinding((View) rootView, ivBackground, ivMusicIcon, lottieLoopAnim, playbackTimeText, timeLabel, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
