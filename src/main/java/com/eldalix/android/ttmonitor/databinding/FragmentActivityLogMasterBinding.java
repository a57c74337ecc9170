package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** Views of the activity log's session list; the divider beside the detail exists only in the two-pane layout. */
public final class FragmentActivityLogMasterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ToolbarWhiteBinding toolbar;

  @NonNull
  public final ViewActivityLogPlaceholderBinding placeholder;

  @NonNull
  public final RecyclerView recyclerView;

  @Nullable
  public final View horizontalDivider;

  private FragmentActivityLogMasterBinding(@NonNull FrameLayout rootView, @NonNull ToolbarWhiteBinding toolbar, @NonNull ViewActivityLogPlaceholderBinding placeholder, @NonNull RecyclerView recyclerView, @Nullable View horizontalDivider) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.placeholder = placeholder;
    this.recyclerView = recyclerView;
    this.horizontalDivider = horizontalDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivityLogMasterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_activity_log_master, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivityLogMasterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivityLogMasterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      ToolbarWhiteBinding toolbar = ToolbarWhiteBinding.bind(toolbarView);

      id = R.id.placeholder;
      View placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }
      ViewActivityLogPlaceholderBinding placeholder = ViewActivityLogPlaceholderBinding.bind(placeholderView);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      View horizontalDivider = ViewBindings.findChildViewById(rootView, R.id.horizontalDivider);
      return new FragmentActivityLogMasterBinding((FrameLayout) rootView, toolbar, placeholder, recyclerView, horizontalDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
