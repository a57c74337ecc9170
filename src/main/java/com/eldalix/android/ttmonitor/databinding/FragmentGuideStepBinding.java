package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_guide_step (as the build's binding generator writes it). */
public final class FragmentGuideStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewStub vStub;

  private FragmentGuideStepBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle, @NonNull ViewStub vStub) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
    this.vStub = vStub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideStepBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_guide_step, null, false));
  }

  @NonNull
  public static FragmentGuideStepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }
      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.vStub;
      ViewStub vStub = ViewBindings.findChildViewById(rootView, id);
      if (vStub == null) {
        break missingId;
      }
      return new FragmentGuideStepBinding((LinearLayout) rootView, animationView, tvDescription,
          tvTitle, vStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
