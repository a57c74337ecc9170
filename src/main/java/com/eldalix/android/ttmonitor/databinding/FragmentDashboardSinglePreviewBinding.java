package com.eldalix.android.ttmonitor.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.PSAvatarPreview;

/** View binding of R.layout.fragment_dashboard_single_preview (hand-written like the generated ones). */
public final class FragmentDashboardSinglePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PSAvatarPreview avatarPreview;

  @NonNull
  public final IncludeDashboardVideoBinding videoLayout;

  @NonNull
  public final IncludeDashboardErrorBinding errorLayout;

  @NonNull
  public final ImageButton btnMenu;

  private FragmentDashboardSinglePreviewBinding(@NonNull FrameLayout rootView, @NonNull PSAvatarPreview avatarPreview,
      @NonNull IncludeDashboardVideoBinding videoLayout, @NonNull IncludeDashboardErrorBinding errorLayout, @NonNull ImageButton btnMenu) {
    this.rootView = rootView;
    this.avatarPreview = avatarPreview;
    this.videoLayout = videoLayout;
    this.errorLayout = errorLayout;
    this.btnMenu = btnMenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardSinglePreviewBinding bind(@NonNull View rootView) {
    return new FragmentDashboardSinglePreviewBinding((FrameLayout) rootView, rootView.findViewById(R.id.avatarPreview),
        IncludeDashboardVideoBinding.bind(rootView.findViewById(R.id.videoLayout)),
        IncludeDashboardErrorBinding.bind(rootView.findViewById(R.id.errorLayout)), rootView.findViewById(R.id.btnMenu));
  }
}
