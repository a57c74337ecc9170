/*
 * Binds the motion error sub info bar. It keeps a background image and a motion icon, and a
 * warning image must also be present for bind to succeed. Lookups run in order, and the first
 * missing ID is named in the exception. inflate attaches the layout to a parent and binds the
 * parent.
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

public final class ViewPsSubinfobarMotionErrorBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView motionIcon;

  /** {@link #motionIcon} under the name the code reads. */
  @NonNull
  public final ImageView ivMotion;

  public ViewPsSubinfobarMotionErrorBinding(@NonNull View rootView, @NonNull ImageView background,
      @NonNull ImageView motionIcon) {
    this.rootView = rootView;
    this.background = background;
    this.motionIcon = motionIcon;
    // ivMotion is the same reference as motionIcon, so the two names always reach one view.
    this.ivMotion = motionIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPsSubinfobarMotionErrorBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivBackground;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.ivMotion;
      ImageView motionIcon = ViewBindings.findChildViewById(rootView, id);
      if (motionIcon == null) {
        break missingId;
      }

      // A layout without ivWarning fails here with that ID in the message; the binding offers no
      // field for this view, so callers cannot reach it through the binding.
      id = R.id.ivWarning;
      ImageView ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      return new ViewPsSubinfobarMotionErrorBinding(rootView, background, motionIcon);
    }
    // Only reached through a break, with id holding the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsSubinfobarMotionErrorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views are attached to parent, so the following bind searches under parent.
    inflater.inflate(R.layout.view_ps_subinfobar_motion_error, parent);
    return bind(parent);
  }
}
