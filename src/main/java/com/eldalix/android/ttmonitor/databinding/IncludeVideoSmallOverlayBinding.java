package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.include_video_small_overlay (hand-written like the generated ones). */
public final class IncludeVideoSmallOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private IncludeVideoSmallOverlayBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeVideoSmallOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeVideoSmallOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_video_small_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeVideoSmallOverlayBinding bind(@NonNull View rootView) {
    return new IncludeVideoSmallOverlayBinding((FrameLayout) rootView);
  }
}
