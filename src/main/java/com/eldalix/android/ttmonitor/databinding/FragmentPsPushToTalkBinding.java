package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.PushToTalkAmplitudesView;
import com.google.android.material.button.MaterialButton;

/** View binding of R.layout.fragment_ps_push_to_talk (hand-written like the generated ones). */
public final class FragmentPsPushToTalkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PushToTalkAmplitudesView audioLevelView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final MaterialButton flashlightButton;

  @NonNull
  public final View indicator;

  @NonNull
  public final MaterialButton pushToTalkButton;

  @NonNull
  public final ProgressBar talkProgress;

  private FragmentPsPushToTalkBinding(@NonNull ConstraintLayout rootView, @NonNull PushToTalkAmplitudesView audioLevelView, @NonNull MaterialButton button, @NonNull MaterialButton flashlightButton, @NonNull View indicator, @NonNull MaterialButton pushToTalkButton, @NonNull ProgressBar talkProgress) {
    this.rootView = rootView;
    this.audioLevelView = audioLevelView;
    this.button = button;
    this.flashlightButton = flashlightButton;
    this.indicator = indicator;
    this.pushToTalkButton = pushToTalkButton;
    this.talkProgress = talkProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPsPushToTalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPsPushToTalkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ps_push_to_talk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPsPushToTalkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.audioLevelView;
      PushToTalkAmplitudesView audioLevelView = ViewBindings.findChildViewById(rootView, id);
      if (audioLevelView == null) {
        break missingId;
      }
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }
      id = R.id.flashlightButton;
      MaterialButton flashlightButton = ViewBindings.findChildViewById(rootView, id);
      if (flashlightButton == null) {
        break missingId;
      }
      id = R.id.indicator;
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }
      id = R.id.pushToTalkButton;
      MaterialButton pushToTalkButton = ViewBindings.findChildViewById(rootView, id);
      if (pushToTalkButton == null) {
        break missingId;
      }
      id = R.id.talkProgress;
      ProgressBar talkProgress = ViewBindings.findChildViewById(rootView, id);
      if (talkProgress == null) {
        break missingId;
      }
      return new FragmentPsPushToTalkBinding((ConstraintLayout) rootView, audioLevelView, button, flashlightButton, indicator, pushToTalkButton, talkProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
