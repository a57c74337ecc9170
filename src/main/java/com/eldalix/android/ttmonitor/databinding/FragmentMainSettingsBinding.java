package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_main_settings (as the build's binding generator writes it). */
public final class FragmentMainSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button btnMyAccount;

  @NonNull
  public final Button btnPairedDevices;

  @NonNull
  public final Button btnAvatars;

  @NonNull
  public final Button btnCommands;

  @NonNull
  public final Button btnLullabies;

  private FragmentMainSettingsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull Button btnMyAccount, @NonNull Button btnPairedDevices, @NonNull Button btnAvatars, @NonNull Button btnCommands, @NonNull Button btnLullabies) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.btnMyAccount = btnMyAccount;
    this.btnPairedDevices = btnPairedDevices;
    this.btnAvatars = btnAvatars;
    this.btnCommands = btnCommands;
    this.btnLullabies = btnLullabies;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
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

      id = R.id.btnAvatars;
      Button btnAvatars = ViewBindings.findChildViewById(rootView, id);
      if (btnAvatars == null) {
        break missingId;
      }

      id = R.id.btnCommands;
      Button btnCommands = ViewBindings.findChildViewById(rootView, id);
      if (btnCommands == null) {
        break missingId;
      }

      id = R.id.btnLullabies;
      Button btnLullabies = ViewBindings.findChildViewById(rootView, id);
      if (btnLullabies == null) {
        break missingId;
      }

      return new FragmentMainSettingsBinding((LinearLayout) rootView, toolbar, btnMyAccount, btnPairedDevices, btnAvatars, btnCommands, btnLullabies);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
