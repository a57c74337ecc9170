/*
 * Binds the fragment_wizard_account_offer layout to typed fields. bind looks up two buttons, three
 * guidelines, an image and two text views under the root in a fixed order, and throws naming the
 * first ID it cannot find. The constructor then keeps only the root and the two buttons. inflate
 * creates the layout with no parent and passes it to bind.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.eldalix.android.ttmonitor.R;

public final class FragmentWizardAccountOfferBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind's local root is the same view cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final Button btnSkip;

  public FragmentWizardAccountOfferBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnNext, @NonNull Button btnSkip, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull Guideline guidelineTop,
      @NonNull ImageView imageView, @NonNull ConstraintLayout root, @NonNull TextView textView,
      @NonNull TextView tvBetterWithAccount) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnSkip = btnSkip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardAccountOfferBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so attaching the root is left to the caller.
    return bind(inflater.inflate(R.layout.fragment_wizard_account_offer, null, false));
  }

  @NonNull
  public static FragmentWizardAccountOfferBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so the exception can name the missing view.
    int id;
    // Each null lookup breaks to the throw; reaching the return means all eight children exist.
    missingId: {
      id = R.id.btnNext;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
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

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Cast, not looked up: the root itself must be a ConstraintLayout or this throws
      // ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tvAccountExplanation;
      // The view with ID tvAccountExplanation is passed on as the constructor's textView
      // parameter.
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tvBetterWithAccount;
      TextView tvBetterWithAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvBetterWithAccount == null) {
        break missingId;
      }

      return new FragmentWizardAccountOfferBinding((ConstraintLayout) rootView, btnNext, btnSkip,
          guidelineLeft, guidelineRight, guidelineTop, imageView, root, textView,
          tvBetterWithAccount);
    }
    // Resolves the integer ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
