package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.BSNoiseMeter;

/** View binding of view_bs_bottom_bar (as the build's binding generator writes it); the monitoring and waiting bars are also read as mainBar/monitoringLayout and secondaryBar/waitingLayout */
public final class ViewBsBottomBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final LinearLayout bottomBarMonitoring;

  @NonNull
  public final LinearLayout bottomBarWaiting;

  @NonNull
  public final TextView devicesText;

  @NonNull
  public final ImageView imgRunning;

  @NonNull
  public final View mainBar;

  @NonNull
  public final View monitoringLayout;

  @NonNull
  public final TextView monitoringTime;

  @NonNull
  public final BSNoiseMeter noiseMeter;

  @NonNull
  public final ImageView progressBarImage;

  @NonNull
  public final TextView schedulerStartTimeText;

  @NonNull
  public final View secondaryBar;

  @NonNull
  public final ImageView waitingImage;

  @NonNull
  public final View waitingLayout;

  private ViewBsBottomBarBinding(@NonNull FrameLayout rootView, @NonNull LottieAnimationView animationView, @NonNull LinearLayout bottomBarMonitoring, @NonNull LinearLayout bottomBarWaiting, @NonNull TextView devicesText, @NonNull ImageView imgRunning, @NonNull View mainBar, @NonNull View monitoringLayout, @NonNull TextView monitoringTime, @NonNull BSNoiseMeter noiseMeter, @NonNull ImageView progressBarImage, @NonNull TextView schedulerStartTimeText, @NonNull View secondaryBar, @NonNull ImageView waitingImage, @NonNull View waitingLayout) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.bottomBarMonitoring = bottomBarMonitoring;
    this.bottomBarWaiting = bottomBarWaiting;
    this.devicesText = devicesText;
    this.imgRunning = imgRunning;
    this.mainBar = mainBar;
    this.monitoringLayout = monitoringLayout;
    this.monitoringTime = monitoringTime;
    this.noiseMeter = noiseMeter;
    this.progressBarImage = progressBarImage;
    this.schedulerStartTimeText = schedulerStartTimeText;
    this.secondaryBar = secondaryBar;
    this.waitingImage = waitingImage;
    this.waitingLayout = waitingLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBsBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBsBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_bs_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBsBottomBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }
      id = R.id.bottomBarMonitoring;
      LinearLayout bottomBarMonitoring = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarMonitoring == null) {
        break missingId;
      }
      id = R.id.bottomBarWaiting;
      LinearLayout bottomBarWaiting = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarWaiting == null) {
        break missingId;
      }
      id = R.id.devicesText;
      TextView devicesText = ViewBindings.findChildViewById(rootView, id);
      if (devicesText == null) {
        break missingId;
      }
      id = R.id.imgRunning;
      ImageView imgRunning = ViewBindings.findChildViewById(rootView, id);
      if (imgRunning == null) {
        break missingId;
      }
      View mainBar = bottomBarMonitoring;
      View monitoringLayout = bottomBarMonitoring;
      id = R.id.monitoringTime;
      TextView monitoringTime = ViewBindings.findChildViewById(rootView, id);
      if (monitoringTime == null) {
        break missingId;
      }
      id = R.id.noiseMeter;
      BSNoiseMeter noiseMeter = ViewBindings.findChildViewById(rootView, id);
      if (noiseMeter == null) {
        break missingId;
      }
      id = R.id.progressBarImage;
      ImageView progressBarImage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarImage == null) {
        break missingId;
      }
      id = R.id.schedulerStartTimeText;
      TextView schedulerStartTimeText = ViewBindings.findChildViewById(rootView, id);
      if (schedulerStartTimeText == null) {
        break missingId;
      }
      View secondaryBar = bottomBarWaiting;
      id = R.id.waitingImage;
      ImageView waitingImage = ViewBindings.findChildViewById(rootView, id);
      if (waitingImage == null) {
        break missingId;
      }
      View waitingLayout = bottomBarWaiting;
      return new ViewBsBottomBarBinding((FrameLayout) rootView, animationView, bottomBarMonitoring, bottomBarWaiting, devicesText, imgRunning, mainBar, monitoringLayout, monitoringTime, noiseMeter, progressBarImage, schedulerStartTimeText, secondaryBar, waitingImage, waitingLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
