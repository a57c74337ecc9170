/*
 * Binds the fragment_wizard_bs_display_code layout to typed fields. bind checks for two
 * guidelines, an animation view, an included toolbar, a pairing-code text, a progress bar and a
 * title under the root, in that order. It throws naming the first missing ID. The included toolbar
 * is wrapped in its own IncludeWizardToolbarBinding, so its children are reached through
 * includeToolbar. inflate creates the layout without a parent and calls bind.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;

public final class FragmentWizardBsDisplayCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView imageview;

  /**
   * Nested binding built in bind from the view with ID includeToolbar.
   */
  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView pairingCode;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The guideline and title arguments are required by bind but are not stored.
   */
  public FragmentWizardBsDisplayCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull LottieAnimationView imageview,
      @NonNull IncludeWizardToolbarBinding includeToolbar, @NonNull ConstraintLayout root,
      @NonNull TextView pairingCode, @NonNull ProgressBar progressBar, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imageview = imageview;
    this.includeToolbar = includeToolbar;
    this.root = root;
    this.pairingCode = pairingCode;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardBsDisplayCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_bs_display_code, null, false));
  }

  @NonNull
  public static FragmentWizardBsDisplayCodeBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, which after a break is the missing one.
    int id;
    // A null lookup breaks to the throw; the return runs only when all seven children exist.
    missingId: {
      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.imageview;
      LottieAnimationView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so it is called even if a later view
      // turns out to be missing.
      IncludeWizardToolbarBinding binding_includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbar);

      // The root must itself be a ConstraintLayout, else this cast throws.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.pairingCode;
      TextView pairingCode = ViewBindings.findChildViewById(rootView, id);
      if (pairingCode == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new FragmentWizardBsDisplayCodeBinding((ConstraintLayout) rootView, guidelineLeft,
          guidelineRight, imageview, binding_includeToolbar, root, pairingCode, progressBar,
          txtTitle);
    }
    // Converts the integer ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
