/*
 * Binds the low-light sub info bar: a background image, an icon, a more-arrow image and a title
 * text. bind requires all four in that order and throws with the first missing ID. inflate
 * attaches the layout to a parent and binds the parent. ivIcon and ivMoreArrow repeat icon and
 * moreArrow under their layout ID names, so each pair is one view.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class ViewPsSubinfobarLowLightBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView moreArrow;

  @NonNull
  public final TextView titleText;

  /** {@link #icon} under the name the code reads. */
  @NonNull
  public final ImageView ivIcon;

  /** {@link #moreArrow} under the name the code reads. */
  @NonNull
  public final ImageView ivMoreArrow;

  public ViewPsSubinfobarLowLightBinding(@NonNull View rootView, @NonNull ImageView background,
      @NonNull ImageView icon, @NonNull ImageView moreArrow, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.background = background;
    this.icon = icon;
    this.moreArrow = moreArrow;
    this.titleText = titleText;
    // Same references, not copies: an image set through ivIcon shows on icon, and the same holds
    // for ivMoreArrow and moreArrow.
    this.ivIcon = icon;
    this.ivMoreArrow = moreArrow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * R.id.ivBackground is also looked up by the motion error sub info bar binding; each bind
   * searches only under the rootView it is given.
   */
  @NonNull
  public static ViewPsSubinfobarLowLightBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivBackground;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ivMoreArrow;
      ImageView moreArrow = ViewBindings.findChildViewById(rootView, id);
      if (moreArrow == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ViewPsSubinfobarLowLightBinding(rootView, background, icon, moreArrow, titleText);
    }
    // Reached only through a break; id names the first missing view, for example tvTitle when only
    // the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsSubinfobarLowLightBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching to parent lets bind find the four views as its descendants.
    inflater.inflate(R.layout.view_ps_subinfobar_low_light, parent);
    return bind(parent);
  }
}
