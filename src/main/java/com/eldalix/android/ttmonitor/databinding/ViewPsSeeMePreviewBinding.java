/*
 * Binds the self-view preview layout: a camera-off icon, a WebRTC SurfaceViewRenderer and a
 * background fill view. bind requires all three, checked in that order, and throws with the first
 * missing ID. inflate attaches the layout under a parent and binds that parent.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

import org.webrtc.SurfaceViewRenderer;

public final class ViewPsSeeMePreviewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView cameraOffIcon;

  /**
   * Only the reference is held here; the binding does no setup of the renderer, so any
   * initialisation before frames are shown is the caller's job.
   */
  @NonNull
  public final SurfaceViewRenderer mirrorSurface;

  @NonNull
  public final View backgroundFill;

  public ViewPsSeeMePreviewBinding(@NonNull View rootView, @NonNull ImageView cameraOffIcon,
      @NonNull SurfaceViewRenderer mirrorSurface, @NonNull View backgroundFill) {
    this.rootView = rootView;
    this.cameraOffIcon = cameraOffIcon;
    this.mirrorSurface = mirrorSurface;
    this.backgroundFill = backgroundFill;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * mirrorSurface is found by R.id.surfaceViewMirror and backgroundFill by
   * R.id.viewBackgroundFill, so search the layout by those IDs. If all three views are absent, the
   * message names ivCameraOff, the first one checked.
   */
  @NonNull
  public static ViewPsSeeMePreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivCameraOff;
      ImageView cameraOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraOffIcon == null) {
        break missingId;
      }

      id = R.id.surfaceViewMirror;
      SurfaceViewRenderer mirrorSurface = ViewBindings.findChildViewById(rootView, id);
      if (mirrorSurface == null) {
        break missingId;
      }

      id = R.id.viewBackgroundFill;
      View backgroundFill = ViewBindings.findChildViewById(rootView, id);
      if (backgroundFill == null) {
        break missingId;
      }

      return new ViewPsSeeMePreviewBinding(rootView, cameraOffIcon, mirrorSurface, backgroundFill);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsSeeMePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent, so parent becomes the root that getRoot returns.
    inflater.inflate(R.layout.view_ps_see_me_preview, parent);
    return bind(parent);
  }
}
