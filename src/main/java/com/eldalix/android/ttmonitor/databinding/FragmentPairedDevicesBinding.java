package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of fragment_paired_devices. */
public final class FragmentPairedDevicesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FloatingActionButton actionButton;

  private FragmentPairedDevicesBinding(@NonNull FrameLayout rootView, @NonNull Toolbar myToolbar, @NonNull RecyclerView recyclerView, @NonNull FloatingActionButton actionButton) {
    this.rootView = rootView;
    this.myToolbar = myToolbar;
    this.recyclerView = recyclerView;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairedDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_paired_devices, null, false));
  }

  @NonNull
  public static FragmentPairedDevicesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.myToolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.actionButton;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      return new FragmentPairedDevicesBinding((FrameLayout) rootView, myToolbar, recyclerView, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
