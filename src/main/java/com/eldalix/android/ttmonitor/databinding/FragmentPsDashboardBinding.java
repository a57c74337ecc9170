package com.eldalix.android.ttmonitor.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.fragment_ps_dashboard (hand-written like the generated ones). */
public final class FragmentPsDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout dashboardTiles;

  private FragmentPsDashboardBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.dashboardTiles = rootView.findViewById(R.id.dashboardTiles);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPsDashboardBinding bind(@NonNull View rootView) {
    return new FragmentPsDashboardBinding((LinearLayout) rootView);
  }
}
