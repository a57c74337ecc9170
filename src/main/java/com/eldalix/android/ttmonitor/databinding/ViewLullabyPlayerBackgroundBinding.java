package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of view_lullaby_player_background (as the build's binding generator writes it). */
public final class ViewLullabyPlayerBackgroundBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivIcon1;

  @NonNull
  public final ImageView ivIcon2;

  @NonNull
  public final ImageView ivIcon3;

  @NonNull
  public final ImageView ivIcon4;

  @NonNull
  public final ImageView ivIcon5;

  @NonNull
  public final ImageView ivIcon6;

  @NonNull
  public final ImageView ivIcon7;

  @NonNull
  public final ImageView ivIcon8;

  private ViewLullabyPlayerBackgroundBinding(@NonNull View rootView, @NonNull ImageView ivIcon1, @NonNull ImageView ivIcon2, @NonNull ImageView ivIcon3, @NonNull ImageView ivIcon4, @NonNull ImageView ivIcon5, @NonNull ImageView ivIcon6, @NonNull ImageView ivIcon7, @NonNull ImageView ivIcon8) {
    this.rootView = rootView;
    this.ivIcon1 = ivIcon1;
    this.ivIcon2 = ivIcon2;
    this.ivIcon3 = ivIcon3;
    this.ivIcon4 = ivIcon4;
    this.ivIcon5 = ivIcon5;
    this.ivIcon6 = ivIcon6;
    this.ivIcon7 = ivIcon7;
    this.ivIcon8 = ivIcon8;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLullabyPlayerBackgroundBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_lullaby_player_background, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLullabyPlayerBackgroundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivIcon1;
      ImageView ivIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon1 == null) {
        break missingId;
      }
      id = R.id.ivIcon2;
      ImageView ivIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon2 == null) {
        break missingId;
      }
      id = R.id.ivIcon3;
      ImageView ivIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon3 == null) {
        break missingId;
      }
      id = R.id.ivIcon4;
      ImageView ivIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon4 == null) {
        break missingId;
      }
      id = R.id.ivIcon5;
      ImageView ivIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon5 == null) {
        break missingId;
      }
      id = R.id.ivIcon6;
      ImageView ivIcon6 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon6 == null) {
        break missingId;
      }
      id = R.id.ivIcon7;
      ImageView ivIcon7 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon7 == null) {
        break missingId;
      }
      id = R.id.ivIcon8;
      ImageView ivIcon8 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon8 == null) {
        break missingId;
      }
      return new ViewLullabyPlayerBackgroundBinding(rootView, ivIcon1, ivIcon2, ivIcon3, ivIcon4, ivIcon5, ivIcon6, ivIcon7, ivIcon8);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
