package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.view_popup_low_light_selector (hand-written like the generated ones). */
public final class ViewPopupLowLightSelectorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView rvModes;

  private ViewPopupLowLightSelectorBinding(@NonNull View rootView, @NonNull RecyclerView rvModes) {
    this.rootView = rootView;
    this.rvModes = rvModes;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPopupLowLightSelectorBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_popup_low_light_selector, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPopupLowLightSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvModes;
      RecyclerView rvModes = ViewBindings.findChildViewById(rootView, id);
      if (rvModes == null) {
        break missingId;
      }
      return new ViewPopupLowLightSelectorBinding((View) rootView, rvModes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
