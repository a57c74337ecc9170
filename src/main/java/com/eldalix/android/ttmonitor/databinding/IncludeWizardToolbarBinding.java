package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class IncludeWizardToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar wizardToolbar;

  private IncludeWizardToolbarBinding(@NonNull FrameLayout rootView, @NonNull Toolbar wizardToolbar) {
    this.rootView = rootView;
    this.wizardToolbar = wizardToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeWizardToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.include_wizard_toolbar, null, false));
  }

  @NonNull
  public static IncludeWizardToolbarBinding bind(@NonNull View rootView) {
    int id = R.id.wizardToolbar;
    Toolbar wizardToolbar = ViewBindings.findChildViewById(rootView, id);
    if (wizardToolbar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new IncludeWizardToolbarBinding((FrameLayout) rootView, wizardToolbar);
  }
}
