/*
 * Binds the six required children of the sleeping preview layout to typed fields. bind first casts
 * the root to ConstraintLayout, then looks the children up one by one and stops at the first that
 * is missing, throwing a NullPointerException with that child's resource name. On success every
 * field is non-null, and the root is passed as both the binding's root and its layout.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.LottieBabyView;

// Código generado para los elementos de <include_ps_preview_sleeping.xml>.
public final class IncludePsPreviewSleepingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView fakeViewToBalanceArrow;

  @NonNull
  public final ImageView lastActivityIcon;

  @NonNull
  public final TextView lastActivityText;

  @NonNull
  public final View lastNoiseBackground;

  @NonNull
  public final LottieBabyView lottieResting;

  @NonNull
  public final TextView sleepingText;

  public IncludePsPreviewSleepingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout,
      @NonNull TextView fakeViewToBalanceArrow, @NonNull ImageView lastActivityIcon,
      @NonNull TextView lastActivityText, @NonNull View lastNoiseBackground,
      @NonNull LottieBabyView lottieResting, @NonNull TextView sleepingText) {
    this.rootView = rootView;
    this.fakeViewToBalanceArrow = fakeViewToBalanceArrow;
    this.lastActivityIcon = lastActivityIcon;
    this.lastActivityText = lastActivityText;
    this.lastNoiseBackground = lastNoiseBackground;
    this.lottieResting = lottieResting;
    this.sleepingText = sleepingText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePsPreviewSleepingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the caller must place getRoot() in a hierarchy.
    return bind(inflater.inflate(R.layout.include_ps_preview_sleeping, null, false));
  }

  /**
   * The root cast runs before any lookup, so a root that is not a ConstraintLayout fails with
   * ClassCastException even when all children exist.
   */
  @NonNull
  public static IncludePsPreviewSleepingBinding bind(@NonNull View rootView) {
    // On a missing required view, leaves the block with that view's id.
    ConstraintLayout layout = (ConstraintLayout) rootView;
    int id;
    // Lookups run in declaration order, so when several children are missing only the first one is
    // reported, fakeViewToBalanceArrow before lastActivityIcon and so on.
    missingId: {
      id = R.id.fakeViewToBalanceArrow;
      TextView fakeViewToBalanceArrow = ViewBindings.findChildViewById(rootView, R.id.fakeViewToBalanceArrow);
      if (fakeViewToBalanceArrow == null) {
        break missingId;
      }

      id = R.id.lastActivityIcon;
      ImageView lastActivityIcon = ViewBindings.findChildViewById(rootView, R.id.lastActivityIcon);
      if (lastActivityIcon == null) {
        break missingId;
      }

      id = R.id.lastActivityText;
      TextView lastActivityText = ViewBindings.findChildViewById(rootView, R.id.lastActivityText);
      if (lastActivityText == null) {
        break missingId;
      }

      // lastNoiseBackground is required even though it is typed as a plain View, so a view of any
      // class with that id satisfies it.
      id = R.id.lastNoiseBackground;
      View lastNoiseBackground = ViewBindings.findChildViewById(rootView, R.id.lastNoiseBackground);
      if (lastNoiseBackground == null) {
        break missingId;
      }

      id = R.id.lottieResting;
      LottieBabyView lottieResting = ViewBindings.findChildViewById(rootView, R.id.lottieResting);
      if (lottieResting == null) {
        break missingId;
      }

      id = R.id.sleepingText;
      TextView sleepingText = ViewBindings.findChildViewById(rootView, R.id.sleepingText);
      if (sleepingText == null) {
        break missingId;
      }

      // The same cast root is passed for both the root argument and the layout argument.
      return new IncludePsPreviewSleepingBinding(layout, layout,
          fakeViewToBalanceArrow, lastActivityIcon, lastActivityText, lastNoiseBackground,
          lottieResting, sleepingText);
    }
    // Builds the message from id, which holds the last required id set before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
