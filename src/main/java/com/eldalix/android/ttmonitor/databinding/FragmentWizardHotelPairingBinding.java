package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_wizard_hotel_pairing. */
public final class FragmentWizardHotelPairingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final TextView pairingCode;

  private FragmentWizardHotelPairingBinding(@NonNull LinearLayout rootView, @NonNull IncludeWizardToolbarBinding includeToolbar, @NonNull TextView pairingCode) {
    this.rootView = rootView;
    this.includeToolbar = includeToolbar;
    this.pairingCode = pairingCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardHotelPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_hotel_pairing, null, false));
  }

  @NonNull
  public static FragmentWizardHotelPairingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeToolbar;
      View includeToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarView == null) {
        break missingId;
      }
      IncludeWizardToolbarBinding includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbarView);
      id = R.id.pairingCode;
      TextView pairingCode = ViewBindings.findChildViewById(rootView, id);
      if (pairingCode == null) {
        break missingId;
      }
      return new FragmentWizardHotelPairingBinding((LinearLayout) rootView, includeToolbar, pairingCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
