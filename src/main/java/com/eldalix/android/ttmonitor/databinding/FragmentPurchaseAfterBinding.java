/*
 * Holds typed references to the views of the fragment_purchase_after layout. bind checks, in a
 * fixed order, that the two buttons, two guidelines, image and two text views exist under the
 * given root, and throws with the first missing ID. Only the buttons, the image and the root are
 * then kept as fields. inflate creates the layout without a parent and delegates to bind.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.eldalix.android.ttmonitor.R;

public final class FragmentPurchaseAfterBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; the public root field holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSetUpFamilyAccount;

  @NonNull
  public final MaterialButton btnWhatIsFamilyAccount;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout root;

  /**
   * The guideline and text view arguments are required by bind but are not stored.
   */
  public FragmentPurchaseAfterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSetUpFamilyAccount, @NonNull MaterialButton btnWhatIsFamilyAccount,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView imageView, @NonNull ConstraintLayout root, @NonNull TextView textView6,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.btnSetUpFamilyAccount = btnSetUpFamilyAccount;
    this.btnWhatIsFamilyAccount = btnWhatIsFamilyAccount;
    this.imageView = imageView;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurchaseAfterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller attaches the returned root itself.
    return bind(inflater.inflate(R.layout.fragment_purchase_after, null, false));
  }

  @NonNull
  public static FragmentPurchaseAfterBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the view that was missing.
    int id;
    // A null result from any lookup breaks to the throw below; the block returns only when all
    // seven children are found.
    missingId: {
      id = R.id.btnSetUpFamilyAccount;
      MaterialButton btnSetUpFamilyAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnSetUpFamilyAccount == null) {
        break missingId;
      }

      id = R.id.btnWhatIsFamilyAccount;
      MaterialButton btnWhatIsFamilyAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatIsFamilyAccount == null) {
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

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root of another type fails here with a
      // ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      return new FragmentPurchaseAfterBinding((ConstraintLayout) rootView, btnSetUpFamilyAccount,
          btnWhatIsFamilyAccount, guidelineLeft, guidelineRight, imageView, root, textView6,
          textView7);
    }
    // Turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
