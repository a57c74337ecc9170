/*
 * Binds an already inflated trial counter view to its star icon, arrow icon and time-left text.
 * Only bind is offered, with no inflate method. The root is kept as a plain View with no cast, so
 * any view class can host these three children.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

// Código generado para los elementos de <view_ps_trial_counter.xml>.
public final class ViewPsTrialCounterBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView ivPremiumStar;

  @NonNull
  public final ImageView ivTrialArrow;

  @NonNull
  public final TextView tvTimeLeft;

  public ViewPsTrialCounterBinding(@NonNull View rootView, @NonNull ImageView ivPremiumStar,
      @NonNull ImageView ivTrialArrow, @NonNull TextView tvTimeLeft) {
    this.rootView = rootView;
    this.ivPremiumStar = ivPremiumStar;
    this.ivTrialArrow = ivTrialArrow;
    this.tvTimeLeft = tvTimeLeft;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPsTrialCounterBinding bind(@NonNull View rootView) {
    // On a missing required view, leaves the block with that view's id.
    int id;
    // Children are required in the order ivPremiumStar, ivTrialArrow, tvTimeLeft, and the first
    // one missing ends the block and is named in the exception.
    missingId: {
      id = R.id.ivPremiumStar;
      ImageView ivPremiumStar = ViewBindings.findChildViewById(rootView, R.id.ivPremiumStar);
      if (ivPremiumStar == null) {
        break missingId;
      }

      id = R.id.ivTrialArrow;
      ImageView ivTrialArrow = ViewBindings.findChildViewById(rootView, R.id.ivTrialArrow);
      if (ivTrialArrow == null) {
        break missingId;
      }

      id = R.id.tvTimeLeft;
      TextView tvTimeLeft = ViewBindings.findChildViewById(rootView, R.id.tvTimeLeft);
      if (tvTimeLeft == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null views, so every field of the binding
      // is set.
      return new ViewPsTrialCounterBinding(rootView, ivPremiumStar, ivTrialArrow, tvTimeLeft);
    }
    // The exception type is NullPointerException even though the cause is a missing view id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
