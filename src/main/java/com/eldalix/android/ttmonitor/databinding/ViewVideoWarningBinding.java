package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.view_video_warning (hand-written like the generated ones). */
public final class ViewVideoWarningBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivFlashingDot;

  private ViewVideoWarningBinding(@NonNull View rootView, @NonNull ImageView ivFlashingDot) {
    this.rootView = rootView;
    this.ivFlashingDot = ivFlashingDot;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoWarningBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_video_warning, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoWarningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivFlashingDot;
      ImageView ivFlashingDot = ViewBindings.findChildViewById(rootView, id);
      if (ivFlashingDot == null) {
        break missingId;
      }
      return new ViewVideoWarningBinding((View) rootView, ivFlashingDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
