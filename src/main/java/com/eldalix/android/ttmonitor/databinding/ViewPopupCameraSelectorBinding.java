package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.view_popup_camera_selector (hand-written like the generated ones). */
public final class ViewPopupCameraSelectorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ScrollView scrollViewCameras;

  @NonNull
  public final LinearLayout cameraContainer;

  private ViewPopupCameraSelectorBinding(@NonNull View rootView, @NonNull ScrollView scrollViewCameras, @NonNull LinearLayout cameraContainer) {
    this.rootView = rootView;
    this.scrollViewCameras = scrollViewCameras;
    this.cameraContainer = cameraContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPopupCameraSelectorBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_popup_camera_selector, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPopupCameraSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.scrollViewCameras;
      ScrollView scrollViewCameras = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewCameras == null) {
        break missingId;
      }
      id = R.id.cameraContainer;
      LinearLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }
      return new ViewPopupCameraSelectorBinding((View) rootView, scrollViewCameras, cameraContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
