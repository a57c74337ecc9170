package com.eldalix.android.ttmonitor.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.include_dashboard_error (hand-written like the generated ones). */
public final class IncludeDashboardErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final TextView errorDescription;

  private IncludeDashboardErrorBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.errorIcon = rootView.findViewById(R.id.errorIcon);
    this.errorTitle = rootView.findViewById(R.id.errorTitle);
    this.errorDescription = rootView.findViewById(R.id.errorDescription);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDashboardErrorBinding bind(@NonNull View rootView) {
    return new IncludeDashboardErrorBinding((LinearLayout) rootView);
  }
}
