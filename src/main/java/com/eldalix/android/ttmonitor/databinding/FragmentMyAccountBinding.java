package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_my_account. */
public final class FragmentMyAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout accountGroup;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvFamilyName;

  @NonNull
  public final TextView tvPlan;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final LinearLayout registrationGroup;

  @NonNull
  public final Button btnSignUp;

  @NonNull
  public final Button btnLogIn;

  private FragmentMyAccountBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull LinearLayout accountGroup, @NonNull TextView tvEmail, @NonNull TextView tvFamilyName, @NonNull TextView tvPlan, @NonNull Button btnLogout, @NonNull LinearLayout registrationGroup, @NonNull Button btnSignUp, @NonNull Button btnLogIn) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.accountGroup = accountGroup;
    this.tvEmail = tvEmail;
    this.tvFamilyName = tvFamilyName;
    this.tvPlan = tvPlan;
    this.btnLogout = btnLogout;
    this.registrationGroup = registrationGroup;
    this.btnSignUp = btnSignUp;
    this.btnLogIn = btnLogIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_my_account, null, false));
  }

  @NonNull
  public static FragmentMyAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.accountGroup;
      LinearLayout accountGroup = ViewBindings.findChildViewById(rootView, id);
      if (accountGroup == null) {
        break missingId;
      }
      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }
      id = R.id.tvFamilyName;
      TextView tvFamilyName = ViewBindings.findChildViewById(rootView, id);
      if (tvFamilyName == null) {
        break missingId;
      }
      id = R.id.tvPlan;
      TextView tvPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvPlan == null) {
        break missingId;
      }
      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }
      id = R.id.registrationGroup;
      LinearLayout registrationGroup = ViewBindings.findChildViewById(rootView, id);
      if (registrationGroup == null) {
        break missingId;
      }
      id = R.id.btnSignUp;
      Button btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }
      id = R.id.btnLogIn;
      Button btnLogIn = ViewBindings.findChildViewById(rootView, id);
      if (btnLogIn == null) {
        break missingId;
      }
      return new FragmentMyAccountBinding((LinearLayout) rootView, toolbar, accountGroup, tvEmail, tvFamilyName, tvPlan, btnLogout, registrationGroup, btnSignUp, btnLogIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
