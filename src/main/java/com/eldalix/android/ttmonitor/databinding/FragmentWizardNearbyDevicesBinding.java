package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_wizard_nearby_devices. */
public final class FragmentWizardNearbyDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final LinearLayout devicesList;

  @NonNull
  public final Button quickScan;

  @NonNull
  public final ProgressBar scanningNearby;

  @NonNull
  public final Button btnPairManually;

  private FragmentWizardNearbyDevicesBinding(@NonNull LinearLayout rootView, @NonNull IncludeWizardToolbarBinding includeToolbar, @NonNull LinearLayout devicesList, @NonNull Button quickScan, @NonNull ProgressBar scanningNearby, @NonNull Button btnPairManually) {
    this.rootView = rootView;
    this.includeToolbar = includeToolbar;
    this.devicesList = devicesList;
    this.quickScan = quickScan;
    this.scanningNearby = scanningNearby;
    this.btnPairManually = btnPairManually;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardNearbyDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_nearby_devices, null, false));
  }

  @NonNull
  public static FragmentWizardNearbyDevicesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeToolbar;
      View includeToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarView == null) {
        break missingId;
      }
      IncludeWizardToolbarBinding includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbarView);
      id = R.id.devicesList;
      LinearLayout devicesList = ViewBindings.findChildViewById(rootView, id);
      if (devicesList == null) {
        break missingId;
      }
      id = R.id.quickScan;
      Button quickScan = ViewBindings.findChildViewById(rootView, id);
      if (quickScan == null) {
        break missingId;
      }
      id = R.id.scanningNearby;
      ProgressBar scanningNearby = ViewBindings.findChildViewById(rootView, id);
      if (scanningNearby == null) {
        break missingId;
      }
      id = R.id.btnPairManually;
      Button btnPairManually = ViewBindings.findChildViewById(rootView, id);
      if (btnPairManually == null) {
        break missingId;
      }
      return new FragmentWizardNearbyDevicesBinding((LinearLayout) rootView, includeToolbar, devicesList, quickScan, scanningNearby, btnPairManually);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
