package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** Views of the list of permissions the station still needs. */
public final class FragmentPermissionListDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToolbarWhiteBinding toolbar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button setPermissionsButton;

  private FragmentPermissionListDialogBinding(@NonNull LinearLayout rootView, @NonNull ToolbarWhiteBinding toolbar, @NonNull LinearLayout container, @NonNull Button setPermissionsButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.container = container;
    this.setPermissionsButton = setPermissionsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionListDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_permission_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionListDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      ToolbarWhiteBinding toolbar = ToolbarWhiteBinding.bind(toolbarView);

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.setPermissionsButton;
      Button setPermissionsButton = ViewBindings.findChildViewById(rootView, id);
      if (setPermissionsButton == null) {
        break missingId;
      }

      return new FragmentPermissionListDialogBinding((LinearLayout) rootView, toolbar, container, setPermissionsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
