package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.EnterPairingCodeView;

/** View binding of fragment_wizard_enter_code. */
public final class FragmentWizardEnterCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final EnterPairingCodeView enterCodeView;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentWizardEnterCodeBinding(@NonNull LinearLayout rootView, @NonNull IncludeWizardToolbarBinding includeToolbar, @NonNull EnterPairingCodeView enterCodeView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.includeToolbar = includeToolbar;
    this.enterCodeView = enterCodeView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardEnterCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_enter_code, null, false));
  }

  @NonNull
  public static FragmentWizardEnterCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeToolbar;
      View includeToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarView == null) {
        break missingId;
      }
      IncludeWizardToolbarBinding includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbarView);
      id = R.id.enterCodeView;
      EnterPairingCodeView enterCodeView = ViewBindings.findChildViewById(rootView, id);
      if (enterCodeView == null) {
        break missingId;
      }
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      return new FragmentWizardEnterCodeBinding((LinearLayout) rootView, includeToolbar, enterCodeView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
