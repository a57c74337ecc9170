package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_main_settings. */
public final class FragmentMainSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button btnMyAccount;

  @NonNull
  public final Button btnPairedDevices;

  private FragmentMainSettingsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull Button btnMyAccount, @NonNull Button btnPairedDevices) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.btnMyAccount = btnMyAccount;
    this.btnPairedDevices = btnPairedDevices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_main_settings, null, false));
  }

  @NonNull
  public static FragmentMainSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.btnMyAccount;
      Button btnMyAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnMyAccount == null) {
        break missingId;
      }
      id = R.id.btnPairedDevices;
      Button btnPairedDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnPairedDevices == null) {
        break missingId;
      }
      return new FragmentMainSettingsBinding((LinearLayout) rootView, toolbar, btnMyAccount, btnPairedDevices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
