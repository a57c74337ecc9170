package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of base_list_fragment (as the build's binding generator writes it). */
public final class BaseListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IncludeToolbarWhiteBinding toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final Button emptyButton;

  @NonNull
  public final FloatingActionButton addNewFab;

  private BaseListFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull IncludeToolbarWhiteBinding toolbar, @NonNull RecyclerView recyclerView, @NonNull LinearLayout emptyView, @NonNull ImageView emptyImage, @NonNull TextView emptyTitle, @NonNull TextView emptySubtitle, @NonNull Button emptyButton, @NonNull FloatingActionButton addNewFab) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
    this.emptyImage = emptyImage;
    this.emptyTitle = emptyTitle;
    this.emptySubtitle = emptySubtitle;
    this.emptyButton = emptyButton;
    this.addNewFab = addNewFab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbar_ = ViewBindings.findChildViewById(rootView, id);
      if (toolbar_ == null) {
        break missingId;
      }
      IncludeToolbarWhiteBinding toolbar = IncludeToolbarWhiteBinding.bind(toolbar_);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.emptyImage;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.emptyTitle;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.emptySubtitle;
      TextView emptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (emptySubtitle == null) {
        break missingId;
      }

      id = R.id.emptyButton;
      Button emptyButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyButton == null) {
        break missingId;
      }

      id = R.id.addNewFab;
      FloatingActionButton addNewFab = ViewBindings.findChildViewById(rootView, id);
      if (addNewFab == null) {
        break missingId;
      }

      return new BaseListFragmentBinding((ConstraintLayout) rootView, toolbar, recyclerView, emptyView, emptyImage, emptyTitle, emptySubtitle, emptyButton, addNewFab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
