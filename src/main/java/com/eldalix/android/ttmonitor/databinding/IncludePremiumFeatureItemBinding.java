package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class IncludePremiumFeatureItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvFeatureDescription;

  @NonNull
  public final TextView tvFeatureTitle;

  private IncludePremiumFeatureItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvFeatureDescription, @NonNull TextView tvFeatureTitle) {
    this.rootView = rootView;
    this.tvFeatureDescription = tvFeatureDescription;
    this.tvFeatureTitle = tvFeatureTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePremiumFeatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.include_premium_feature_item, null, false));
  }

  @NonNull
  public static IncludePremiumFeatureItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvFeatureDescription;
      TextView tvFeatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureDescription == null) {
        break missingId;
      }

      id = R.id.tvFeatureTitle;
      TextView tvFeatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureTitle == null) {
        break missingId;
      }

      return new IncludePremiumFeatureItemBinding((ConstraintLayout) rootView, tvFeatureDescription,
          tvFeatureTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
