package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.eldalix.android.ttmonitor.R;

public final class ViewVimeoPlayerWrapperBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageView previewOverlay;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final VimeoPlayerView vimeoPlayer;

  @NonNull
  public final ProgressBar progressBar;

  private ViewVimeoPlayerWrapperBinding(@NonNull View rootView, @NonNull ImageView previewImage,
      @NonNull ImageView previewOverlay, @NonNull VideoView videoView,
      @NonNull VimeoPlayerView vimeoPlayer, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.previewImage = previewImage;
    this.previewOverlay = previewOverlay;
    this.videoView = videoView;
    this.vimeoPlayer = vimeoPlayer;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The layout is a merge: it is inflated into the parent, which becomes the root. */
  @NonNull
  public static ViewVimeoPlayerWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_vimeo_player_wrapper, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVimeoPlayerWrapperBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.previewOverlay;
      ImageView previewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (previewOverlay == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.vimeoPlayer;
      VimeoPlayerView vimeoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (vimeoPlayer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ViewVimeoPlayerWrapperBinding(rootView, previewImage, previewOverlay, videoView,
          vimeoPlayer, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
