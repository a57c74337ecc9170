/*
 * Binds the fragment_wizard_trial_banner layout to typed fields. bind looks up two buttons, three
 * guidelines, an included feature item, a progress bar and two text views under the root in a
 * fixed order, and throws with the first missing ID. The included item is wrapped in an
 * IncludePremiumFeatureItemBinding. The guidelines and the local root are checked or cast but are
 * not kept. inflate creates the layout without a parent and calls bind.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class FragmentWizardTrialBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final Button btnYearly;

  /**
   * Nested binding built in bind from the view with ID include.
   */
  @NonNull
  public final IncludePremiumFeatureItemBinding include;

  @NonNull
  public final ProgressBar progressBarPrices;

  @NonNull
  public final AppCompatTextView tvPrivacyPolicy;

  @NonNull
  public final AppCompatTextView tvSave;

  /**
   * The guideline and root arguments are accepted but not stored; getRoot uses rootView.
   */
  public FragmentWizardTrialBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSkip, @NonNull Button btnYearly, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull Guideline guidelineTop,
      @NonNull IncludePremiumFeatureItemBinding include, @NonNull ConstraintLayout root,
      @NonNull ProgressBar progressBarPrices, @NonNull AppCompatTextView tvPrivacyPolicy,
      @NonNull AppCompatTextView tvSave) {
    this.rootView = rootView;
    this.btnSkip = btnSkip;
    this.btnYearly = btnYearly;
    this.include = include;
    this.progressBarPrices = progressBarPrices;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns rootView, the same object that bind casts into root.
    return rootView;
  }

  @NonNull
  public static FragmentWizardTrialBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent; attaching the root is left to the caller.
    return bind(inflater.inflate(R.layout.fragment_wizard_trial_banner, null, false));
  }

  @NonNull
  public static FragmentWizardTrialBannerBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it is the ID of the missing view.
    int id;
    // Any null lookup breaks to the throw; the return runs only when all nine children were found.
    missingId: {
      id = R.id.btnSkip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btnYearly;
      Button btnYearly = ViewBindings.findChildViewById(rootView, id);
      if (btnYearly == null) {
        break missingId;
      }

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

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // The nested bind happens before the last three lookups, so it runs even when one of those
      // views is missing.
      IncludePremiumFeatureItemBinding binding_include = IncludePremiumFeatureItemBinding.bind(include);

      // The root must itself be a ConstraintLayout or this cast throws ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.progressBarPrices;
      ProgressBar progressBarPrices = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPrices == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      AppCompatTextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvSave;
      AppCompatTextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      return new FragmentWizardTrialBannerBinding((ConstraintLayout) rootView, btnSkip, btnYearly,
          guidelineLeft, guidelineRight, guidelineTop, binding_include, root,
          progressBarPrices, tvPrivacyPolicy, tvSave);
    }
    // Turns the integer ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
