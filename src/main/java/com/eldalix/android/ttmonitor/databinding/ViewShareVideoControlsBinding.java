package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.view_share_video_controls (hand-written like the generated ones). */
public final class ViewShareVideoControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout controlsContainer;

  @NonNull
  public final LinearLayout controlsTop;

  @NonNull
  public final LinearLayout controlsBottom;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnPause;

  @NonNull
  public final DefaultTimeBar timeBar;

  private ViewShareVideoControlsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout controlsContainer, @NonNull LinearLayout controlsTop, @NonNull LinearLayout controlsBottom, @NonNull ImageButton btnPlay, @NonNull ImageButton btnPause, @NonNull DefaultTimeBar timeBar) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.controlsTop = controlsTop;
    this.controlsBottom = controlsBottom;
    this.btnPlay = btnPlay;
    this.btnPause = btnPause;
    this.timeBar = timeBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShareVideoControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShareVideoControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_share_video_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShareVideoControlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.controlsContainer;
      FrameLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }
      id = R.id.controlsTop;
      LinearLayout controlsTop = ViewBindings.findChildViewById(rootView, id);
      if (controlsTop == null) {
        break missingId;
      }
      id = R.id.controlsBottom;
      LinearLayout controlsBottom = ViewBindings.findChildViewById(rootView, id);
      if (controlsBottom == null) {
        break missingId;
      }
      id = R.id.btnPlay;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }
      id = R.id.btnPause;
      ImageButton btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }
      id = R.id.timeBar;
      DefaultTimeBar timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }
      return new ViewShareVideoControlsBinding((FrameLayout) rootView, controlsContainer, controlsTop, controlsBottom, btnPlay, btnPause, timeBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
