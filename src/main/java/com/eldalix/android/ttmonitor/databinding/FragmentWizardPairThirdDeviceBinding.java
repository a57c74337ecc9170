/*
 * Binds the fragment_wizard_pair_third_device layout to typed fields. bind looks up two buttons,
 * two guidelines, an image, an included toolbar and two text views under the root in a fixed
 * order, and throws naming the first ID it cannot find. The included toolbar is wrapped in an
 * IncludeWizardToolbarBinding. Only the buttons, the image, the toolbar binding and the root are
 * kept as fields. inflate creates the layout without a parent and passes it to bind.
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

public final class FragmentWizardPairThirdDeviceBinding implements ViewBinding {
  /**
   * Returned by getRoot; the public root field refers to the same view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAlreadyHaveAccount;

  @NonNull
  public final MaterialButton btnCreateFamilyContinue;

  @NonNull
  public final ImageView imageview;

  /**
   * Nested binding created in bind from the included toolbar's root view.
   */
  @NonNull
  public final IncludeWizardToolbarBinding includeToolbar;

  @NonNull
  public final ConstraintLayout root;

  /**
   * The guideline and text view arguments are checked by bind but are not stored.
   */
  public FragmentWizardPairThirdDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAlreadyHaveAccount, @NonNull MaterialButton btnCreateFamilyContinue,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView imageview, @NonNull IncludeWizardToolbarBinding includeToolbar,
      @NonNull ConstraintLayout root, @NonNull TextView tvPairingThirdDevice,
      @NonNull TextView tvThirdDeviceSubtitle) {
    this.rootView = rootView;
    this.btnAlreadyHaveAccount = btnAlreadyHaveAccount;
    this.btnCreateFamilyContinue = btnCreateFamilyContinue;
    this.imageview = imageview;
    this.includeToolbar = includeToolbar;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardPairThirdDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the caller attaches the returned root.
    return bind(inflater.inflate(R.layout.fragment_wizard_pair_third_device, null, false));
  }

  @NonNull
  public static FragmentWizardPairThirdDeviceBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so after a break it is the missing view's ID.
    int id;
    // Each null lookup breaks to the throw below; the return is reached only when all eight
    // children exist.
    missingId: {
      id = R.id.btnAlreadyHaveAccount;
      MaterialButton btnAlreadyHaveAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAlreadyHaveAccount == null) {
        break missingId;
      }

      id = R.id.btnCreateFamilyContinue;
      MaterialButton btnCreateFamilyContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateFamilyContinue == null) {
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

      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // Built as soon as the toolbar view is found, before the text views are checked.
      IncludeWizardToolbarBinding binding_includeToolbar = IncludeWizardToolbarBinding.bind(includeToolbar);

      // The root is cast, not looked up, and must be a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tvPairingThirdDevice;
      TextView tvPairingThirdDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingThirdDevice == null) {
        break missingId;
      }

      id = R.id.tvThirdDeviceSubtitle;
      TextView tvThirdDeviceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdDeviceSubtitle == null) {
        break missingId;
      }

      return new FragmentWizardPairThirdDeviceBinding((ConstraintLayout) rootView,
          btnAlreadyHaveAccount, btnCreateFamilyContinue, guidelineLeft, guidelineRight, imageview,
          binding_includeToolbar, root, tvPairingThirdDevice, tvThirdDeviceSubtitle);
    }
    // Resolves the ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
