package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of view_button_progress (as the build's binding generator writes it). */
public final class ViewButtonProgressBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View fadingView;

  @NonNull
  public final View expandingView;

  private ViewButtonProgressBinding(@NonNull View rootView, @NonNull View fadingView, @NonNull View expandingView) {
    this.rootView = rootView;
    this.fadingView = fadingView;
    this.expandingView = expandingView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewButtonProgressBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_button_progress, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewButtonProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fadingView;
      View fadingView = ViewBindings.findChildViewById(rootView, id);
      if (fadingView == null) {
        break missingId;
      }

      id = R.id.expandingView;
      View expandingView = ViewBindings.findChildViewById(rootView, id);
      if (expandingView == null) {
        break missingId;
      }

      return new ViewButtonProgressBinding(rootView, fadingView, expandingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
