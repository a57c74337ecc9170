package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** Views of one permission in the list: icon, name and why it is needed. */
public final class ViewPsAlertdialogPermissionListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView titlePermission;

  @NonNull
  public final TextView subtitlePermission;

  private ViewPsAlertdialogPermissionListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView titlePermission, @NonNull TextView subtitlePermission) {
    this.rootView = rootView;
    this.icon = icon;
    this.titlePermission = titlePermission;
    this.subtitlePermission = subtitlePermission;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPsAlertdialogPermissionListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ps_alertdialog_permission_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPsAlertdialogPermissionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPsAlertdialogPermissionListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.titlePermission;
      TextView titlePermission = ViewBindings.findChildViewById(rootView, id);
      if (titlePermission == null) {
        break missingId;
      }

      id = R.id.subtitlePermission;
      TextView subtitlePermission = ViewBindings.findChildViewById(rootView, id);
      if (subtitlePermission == null) {
        break missingId;
      }

      return new ViewPsAlertdialogPermissionListItemBinding((LinearLayout) rootView, icon, titlePermission, subtitlePermission);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
