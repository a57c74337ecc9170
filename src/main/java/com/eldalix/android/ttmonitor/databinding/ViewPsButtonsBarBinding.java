/*
 * Binds the button bar layout: four MaterialButtons, a circular timed progress view and the frame
 * around the stop button. bind looks up six required children in order and throws on the first one
 * missing. inflate attaches the layout to a parent and binds that parent. Four alias fields hold
 * the same button references under a second name, so either name reaches one button.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.views.CircularTimedProgressView;

public final class ViewPsButtonsBarBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final MaterialButton lightButton;

  @NonNull
  public final MaterialButton micButton;

  @NonNull
  public final MaterialButton startVideoButton;

  @NonNull
  public final MaterialButton stopVideoButton;

  @NonNull
  public final CircularTimedProgressView circularProgress;

  @NonNull
  public final FrameLayout stopButtonLayout;

  /** {@link #lightButton} under the name the code reads. */
  @NonNull
  public final MaterialButton buttonLight;

  /** {@link #micButton} under the name the code reads. */
  @NonNull
  public final MaterialButton buttonMic;

  /** {@link #startVideoButton} under the name the code reads. */
  @NonNull
  public final MaterialButton buttonStartVideo;

  /** {@link #stopVideoButton} under the name the code reads. */
  @NonNull
  public final MaterialButton buttonStopVideo;

  public ViewPsButtonsBarBinding(@NonNull View rootView, @NonNull MaterialButton lightButton,
      @NonNull MaterialButton micButton, @NonNull MaterialButton startVideoButton,
      @NonNull MaterialButton stopVideoButton, @NonNull CircularTimedProgressView circularProgress,
      @NonNull FrameLayout stopButtonLayout) {
    this.rootView = rootView;
    this.lightButton = lightButton;
    this.micButton = micButton;
    this.startVideoButton = startVideoButton;
    this.stopVideoButton = stopVideoButton;
    this.circularProgress = circularProgress;
    this.stopButtonLayout = stopButtonLayout;
    // Aliases take the same references, so a listener or state set through buttonLight is seen
    // through lightButton too, and likewise for the other three pairs.
    this.buttonLight = lightButton;
    this.buttonMic = micButton;
    this.buttonStartVideo = startVideoButton;
    this.buttonStopVideo = stopVideoButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Field names differ from IDs; for example, lightButton is found by R.id.buttonLight and
   * stopButtonLayout by R.id.layoutStopButton, so match by the id assignments below. Order sets
   * which missing ID is reported: if buttonMic and circularProgress are both absent, only
   * buttonMic is named.
   */
  @NonNull
  public static ViewPsButtonsBarBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonLight;
      MaterialButton lightButton = ViewBindings.findChildViewById(rootView, id);
      if (lightButton == null) {
        break missingId;
      }

      id = R.id.buttonMic;
      MaterialButton micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.buttonStartVideo;
      MaterialButton startVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (startVideoButton == null) {
        break missingId;
      }

      id = R.id.buttonStopVideo;
      MaterialButton stopVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (stopVideoButton == null) {
        break missingId;
      }

      id = R.id.circularProgress;
      CircularTimedProgressView circularProgress = ViewBindings.findChildViewById(rootView, id);
      if (circularProgress == null) {
        break missingId;
      }

      id = R.id.layoutStopButton;
      FrameLayout stopButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (stopButtonLayout == null) {
        break missingId;
      }

      return new ViewPsButtonsBarBinding(rootView, lightButton, micButton, startVideoButton,
          stopVideoButton, circularProgress, stopButtonLayout);
    }
    // Only reached through a break, with id still holding the ID of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsButtonsBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected by hand because @NonNull is not enforced at runtime.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with parent as root attaches the views to it, so bind(parent) finds them as
    // descendants and getRoot returns parent.
    inflater.inflate(R.layout.view_ps_buttons_bar, parent);
    return bind(parent);
  }
}
