package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_wizard_welcome (as the build's binding generator writes it). */
public final class FragmentWizardWelcomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLoginWithFamilyAccount;

  @NonNull
  public final Button btnNeedHelp;

  @NonNull
  public final Button buttonWelcomeNext;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView textTermsAndPrivacy;

  private FragmentWizardWelcomeBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnLoginWithFamilyAccount, @NonNull Button btnNeedHelp,
      @NonNull Button buttonWelcomeNext, @NonNull ImageView imageView,
      @NonNull LinearLayout mainLayout, @NonNull TextView textTermsAndPrivacy) {
    this.rootView = rootView;
    this.btnLoginWithFamilyAccount = btnLoginWithFamilyAccount;
    this.btnNeedHelp = btnNeedHelp;
    this.buttonWelcomeNext = buttonWelcomeNext;
    this.imageView = imageView;
    this.mainLayout = mainLayout;
    this.textTermsAndPrivacy = textTermsAndPrivacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_welcome, null, false));
  }

  @NonNull
  public static FragmentWizardWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnLoginWithFamilyAccount;
      Button btnLoginWithFamilyAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginWithFamilyAccount == null) {
        break missingId;
      }
      id = R.id.btnNeedHelp;
      Button btnNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnNeedHelp == null) {
        break missingId;
      }
      id = R.id.buttonWelcomeNext;
      Button buttonWelcomeNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonWelcomeNext == null) {
        break missingId;
      }
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }
      LinearLayout mainLayout = (LinearLayout) rootView;
      id = R.id.textTermsAndPrivacy;
      TextView textTermsAndPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (textTermsAndPrivacy == null) {
        break missingId;
      }
      return new FragmentWizardWelcomeBinding((LinearLayout) rootView, btnLoginWithFamilyAccount,
          btnNeedHelp, buttonWelcomeNext, imageView, mainLayout, textTermsAndPrivacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
