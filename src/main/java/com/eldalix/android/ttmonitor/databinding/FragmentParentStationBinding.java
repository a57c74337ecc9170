package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.fragment_parent_station (hand-written like the generated ones). */
public final class FragmentParentStationBinding implements ViewBinding {
  @NonNull
  private final BoundsConstraintLayout rootView;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final TextView debugInfoText;

  private FragmentParentStationBinding(@NonNull BoundsConstraintLayout rootView, @NonNull FrameLayout previewContainer, @NonNull TextView debugInfoText) {
    this.rootView = rootView;
    this.previewContainer = previewContainer;
    this.debugInfoText = debugInfoText;
  }

  @Override
  @NonNull
  public BoundsConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParentStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParentStationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_parent_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentParentStationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.previewContainer;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }
      id = R.id.debugInfoText;
      TextView debugInfoText = ViewBindings.findChildViewById(rootView, id);
      if (debugInfoText == null) {
        break missingId;
      }
      return new FragmentParentStationBinding((BoundsConstraintLayout) rootView, previewContainer, debugInfoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
