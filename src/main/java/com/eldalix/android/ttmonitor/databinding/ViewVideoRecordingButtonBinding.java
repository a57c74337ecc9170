package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/** View binding of R.layout.view_video_recording_button (hand-written like the generated ones). */
public final class ViewVideoRecordingButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View passiveOverlay;

  @NonNull
  public final ImageButton recordButton;

  @NonNull
  public final ImageView recordIcon;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  private ViewVideoRecordingButtonBinding(@NonNull View rootView, @NonNull View passiveOverlay, @NonNull ImageButton recordButton, @NonNull ImageView recordIcon, @NonNull CircularProgressIndicator progressIndicator) {
    this.rootView = rootView;
    this.passiveOverlay = passiveOverlay;
    this.recordButton = recordButton;
    this.recordIcon = recordIcon;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoRecordingButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_video_recording_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoRecordingButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.passiveOverlay;
      View passiveOverlay = ViewBindings.findChildViewById(rootView, id);
      if (passiveOverlay == null) {
        break missingId;
      }
      id = R.id.recordButton;
      ImageButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }
      id = R.id.recordIcon;
      ImageView recordIcon = ViewBindings.findChildViewById(rootView, id);
      if (recordIcon == null) {
        break missingId;
      }
      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }
      return new ViewVideoRecordingButtonBinding((View) rootView, passiveOverlay, recordButton, recordIcon, progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
