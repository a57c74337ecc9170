package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_wizard_setup_account_info. */
public final class FragmentWizardSetupAccountInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final Button btnSetUpFamilyAccount;

  @NonNull
  public final Button btnWhatIsFamilyAccount;

  private FragmentWizardSetupAccountInfoBinding(@NonNull LinearLayout rootView, @NonNull IncludeWizardToolbarBinding includeToolbar, @NonNull Button btnSetUpFamilyAccount, @NonNull Button btnWhatIsFamilyAccount) {
    this.rootView = rootView;
    this.includeToolbar = includeToolbar;
    this.btnSetUpFamilyAccount = btnSetUpFamilyAccount;
    this.btnWhatIsFamilyAccount = btnWhatIsFamilyAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardSetupAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_setup_account_info, null, false));
  }

  @NonNull
  public static FragmentWizardSetupAccountInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeToolbar;
      View includeToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarView == null) {
        break missingId;
      }
      IncludeWizardToolbarBinding includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbarView);
      id = R.id.btnSetUpFamilyAccount;
      Button btnSetUpFamilyAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnSetUpFamilyAccount == null) {
        break missingId;
      }
      id = R.id.btnWhatIsFamilyAccount;
      Button btnWhatIsFamilyAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatIsFamilyAccount == null) {
        break missingId;
      }
      return new FragmentWizardSetupAccountInfoBinding((LinearLayout) rootView, includeToolbar, btnSetUpFamilyAccount, btnWhatIsFamilyAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
