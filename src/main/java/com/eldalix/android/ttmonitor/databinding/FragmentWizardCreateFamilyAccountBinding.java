package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** View binding of fragment_wizard_create_family_account (emailLayout is emailInputLayout, progressView the submit button). */
public final class FragmentWizardCreateFamilyAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final TextInputLayout familyNameInputLayout;

  @NonNull
  public final TextInputEditText familyNameEditText;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout firstNameLayout;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button progressView;

  @NonNull
  public final Button btnAlreadyHaveAccount;

  private FragmentWizardCreateFamilyAccountBinding(@NonNull LinearLayout rootView, @NonNull IncludeWizardToolbarBinding includeToolbar, @NonNull LinearLayout formLayout, @NonNull TextInputLayout familyNameInputLayout, @NonNull TextInputEditText familyNameEditText, @NonNull TextInputLayout emailInputLayout, @NonNull TextInputEditText emailEditText, @NonNull TextInputLayout passwordInputLayout, @NonNull TextInputEditText passwordEditText, @NonNull TextInputLayout firstNameLayout, @NonNull TextInputLayout lastNameLayout, @NonNull TextInputLayout emailLayout, @NonNull Button submitButton, @NonNull Button progressView, @NonNull Button btnAlreadyHaveAccount) {
    this.rootView = rootView;
    this.includeToolbar = includeToolbar;
    this.formLayout = formLayout;
    this.familyNameInputLayout = familyNameInputLayout;
    this.familyNameEditText = familyNameEditText;
    this.emailInputLayout = emailInputLayout;
    this.emailEditText = emailEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordEditText = passwordEditText;
    this.firstNameLayout = firstNameLayout;
    this.lastNameLayout = lastNameLayout;
    this.emailLayout = emailLayout;
    this.submitButton = submitButton;
    this.progressView = progressView;
    this.btnAlreadyHaveAccount = btnAlreadyHaveAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardCreateFamilyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_create_family_account, null, false));
  }

  @NonNull
  public static FragmentWizardCreateFamilyAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeToolbar;
      View includeToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarView == null) {
        break missingId;
      }
      IncludeWizardToolbarBinding includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbarView);
      id = R.id.formLayout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }
      id = R.id.familyNameInputLayout;
      TextInputLayout familyNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (familyNameInputLayout == null) {
        break missingId;
      }
      id = R.id.familyNameEditText;
      TextInputEditText familyNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (familyNameEditText == null) {
        break missingId;
      }
      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }
      id = R.id.emailEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }
      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }
      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }
      id = R.id.firstNameLayout;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }
      id = R.id.lastNameLayout;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }
      TextInputLayout emailLayout = emailInputLayout;
      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }
      Button progressView = submitButton;
      id = R.id.btnAlreadyHaveAccount;
      Button btnAlreadyHaveAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAlreadyHaveAccount == null) {
        break missingId;
      }
      return new FragmentWizardCreateFamilyAccountBinding((LinearLayout) rootView, includeToolbar, formLayout, familyNameInputLayout, familyNameEditText, emailInputLayout, emailEditText, passwordInputLayout, passwordEditText, firstNameLayout, lastNameLayout, emailLayout, submitButton, progressView, btnAlreadyHaveAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
