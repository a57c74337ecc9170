package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class FragmentWizardConfirmPairingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar survivePairingProgressBar;

  @NonNull
  public final TextView surviveTitleTv;

  @NonNull
  public final TextView survivePairingDescriptionTv;

  private FragmentWizardConfirmPairingBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar survivePairingProgressBar, @NonNull TextView surviveTitleTv,
      @NonNull TextView survivePairingDescriptionTv) {
    this.rootView = rootView;
    this.survivePairingProgressBar = survivePairingProgressBar;
    this.surviveTitleTv = surviveTitleTv;
    this.survivePairingDescriptionTv = survivePairingDescriptionTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardConfirmPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_confirm_pairing, null, false));
  }

  @NonNull
  public static FragmentWizardConfirmPairingBinding bind(@NonNull View rootView) {
    int id = R.id.survivePairingProgressBar;
    missingId: {
      ProgressBar survivePairingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (survivePairingProgressBar == null) {
        break missingId;
      }
      id = R.id.surviveTitleTv;
      TextView surviveTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (surviveTitleTv == null) {
        break missingId;
      }
      id = R.id.survivePairingDescriptionTv;
      TextView survivePairingDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (survivePairingDescriptionTv == null) {
        break missingId;
      }
      return new FragmentWizardConfirmPairingBinding((LinearLayout) rootView,
          survivePairingProgressBar, surviveTitleTv, survivePairingDescriptionTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
