package com.eldalix.android.ttmonitor.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.platform.platform_classes.video.ZoomableVideoTextureView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSBlinkingDotView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSVideoActivityIndicator;

/** View binding of R.layout.include_dashboard_video (hand-written like the generated ones). */
public final class IncludeDashboardVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ZoomableVideoTextureView videoView;

  @NonNull
  public final ImageView videoPlaceholder;

  @NonNull
  public final View videoOverlay;

  @NonNull
  public final PSBlinkingDotView videoConditionView;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView videoTitle;

  @NonNull
  public final PSVideoActivityIndicator videoStatus;

  private IncludeDashboardVideoBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.videoView = rootView.findViewById(R.id.videoView);
    this.videoPlaceholder = rootView.findViewById(R.id.videoPlaceholder);
    this.videoOverlay = rootView.findViewById(R.id.videoOverlay);
    this.videoConditionView = rootView.findViewById(R.id.videoConditionView);
    this.stationName = rootView.findViewById(R.id.stationName);
    this.videoTitle = rootView.findViewById(R.id.videoTitle);
    this.videoStatus = rootView.findViewById(R.id.videoStatus);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDashboardVideoBinding bind(@NonNull View rootView) {
    return new IncludeDashboardVideoBinding((FrameLayout) rootView);
  }
}
