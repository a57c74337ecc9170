package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import org.webrtc.SurfaceViewRenderer;

/** View binding of R.layout.view_ps_camera_preview, a merge layout (hand-written like the generated ones). */
public final class ViewPsCameraPreviewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SurfaceViewRenderer videoRenderer;

  @NonNull
  public final View placeholderView;

  @NonNull
  public final TextView activityLabel;

  private ViewPsCameraPreviewBinding(@NonNull View rootView, @NonNull SurfaceViewRenderer videoRenderer, @NonNull View placeholderView, @NonNull TextView activityLabel) {
    this.rootView = rootView;
    this.videoRenderer = videoRenderer;
    this.placeholderView = placeholderView;
    this.activityLabel = activityLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** A merge layout: its views are inflated into the parent, which the binding binds. */
  @NonNull
  public static ViewPsCameraPreviewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_ps_camera_preview, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPsCameraPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.videoRenderer;
      SurfaceViewRenderer videoRenderer = ViewBindings.findChildViewById(rootView, id);
      if (videoRenderer == null) {
        break missingId;
      }
      id = R.id.placeholderView;
      View placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }
      id = R.id.activityLabel;
      TextView activityLabel = ViewBindings.findChildViewById(rootView, id);
      if (activityLabel == null) {
        break missingId;
      }
      return new ViewPsCameraPreviewBinding((View) rootView, videoRenderer, placeholderView, activityLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
