package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_wizard_need_help (as the build's binding generator writes it). */
public final class FragmentWizardNeedHelpBinding implements ViewBinding {
  @NonNull
  private final ViewFlipper rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnOpenSupport;

  @NonNull
  public final TextView guideTitle;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvStep1;

  @NonNull
  public final TextView tvStep2;

  @NonNull
  public final ViewFlipper viewFlipper;

  private FragmentWizardNeedHelpBinding(@NonNull ViewFlipper rootView, @NonNull Button btnClose,
      @NonNull Button btnOpenSupport, @NonNull TextView guideTitle, @NonNull RecyclerView rv,
      @NonNull TextView tvStep1, @NonNull TextView tvStep2, @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOpenSupport = btnOpenSupport;
    this.guideTitle = guideTitle;
    this.rv = rv;
    this.tvStep1 = tvStep1;
    this.tvStep2 = tvStep2;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public ViewFlipper getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWizardNeedHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_wizard_need_help, null, false));
  }

  @NonNull
  public static FragmentWizardNeedHelpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.btnOpenSupport;
      Button btnOpenSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSupport == null) {
        break missingId;
      }
      id = R.id.guideTitle;
      TextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }
      id = R.id.tvStep1;
      TextView tvStep1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep1 == null) {
        break missingId;
      }
      id = R.id.tvStep2;
      TextView tvStep2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2 == null) {
        break missingId;
      }
      ViewFlipper viewFlipper = (ViewFlipper) rootView;
      return new FragmentWizardNeedHelpBinding((ViewFlipper) rootView, btnClose, btnOpenSupport,
          guideTitle, rv, tvStep1, tvStep2, viewFlipper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
