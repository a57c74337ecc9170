package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.fragment_notifications_disabled (hand-written like the generated ones). */
public final class FragmentNotificationsDisabledBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnOpenSettings;

  @NonNull
  public final Button btnWhy;

  private FragmentNotificationsDisabledBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView animationView, @NonNull Button btnClose, @NonNull Button btnOpenSettings, @NonNull Button btnWhy) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.btnClose = btnClose;
    this.btnOpenSettings = btnOpenSettings;
    this.btnWhy = btnWhy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_notifications_disabled, null, false));
  }

  @NonNull
  public static FragmentNotificationsDisabledBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnOpenSettings;
      Button btnOpenSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSettings == null) {
        break missingId;
      }

      id = R.id.btnWhy;
      Button btnWhy = ViewBindings.findChildViewById(rootView, id);
      if (btnWhy == null) {
        break missingId;
      }

      return new FragmentNotificationsDisabledBinding((LinearLayout) rootView, animationView, btnClose, btnOpenSettings, btnWhy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
