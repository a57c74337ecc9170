package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_family_account_explain. */
public final class FragmentFamilyAccountExplainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final TextView tvExplanation;

  private FragmentFamilyAccountExplainBinding(@NonNull LinearLayout rootView, @NonNull IncludeWizardToolbarBinding includeToolbar, @NonNull TextView tvExplanation) {
    this.rootView = rootView;
    this.includeToolbar = includeToolbar;
    this.tvExplanation = tvExplanation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFamilyAccountExplainBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_family_account_explain, null, false));
  }

  @NonNull
  public static FragmentFamilyAccountExplainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeToolbar;
      View includeToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarView == null) {
        break missingId;
      }
      IncludeWizardToolbarBinding includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbarView);
      id = R.id.tvExplanation;
      TextView tvExplanation = ViewBindings.findChildViewById(rootView, id);
      if (tvExplanation == null) {
        break missingId;
      }
      return new FragmentFamilyAccountExplainBinding((LinearLayout) rootView, includeToolbar, tvExplanation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
