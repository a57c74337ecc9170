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

/** View binding of R.layout.fragment_notifications_permission (hand-written like the generated ones). */
public final class FragmentNotificationsPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Button btnAllow;

  @NonNull
  public final Button btnNotNow;

  private FragmentNotificationsPermissionBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView animationView, @NonNull Button btnAllow, @NonNull Button btnNotNow) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.btnAllow = btnAllow;
    this.btnNotNow = btnNotNow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_notifications_permission, null, false));
  }

  @NonNull
  public static FragmentNotificationsPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.btnAllow;
      Button btnAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnAllow == null) {
        break missingId;
      }

      id = R.id.btnNotNow;
      Button btnNotNow = ViewBindings.findChildViewById(rootView, id);
      if (btnNotNow == null) {
        break missingId;
      }

      return new FragmentNotificationsPermissionBinding((LinearLayout) rootView, animationView, btnAllow, btnNotNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
