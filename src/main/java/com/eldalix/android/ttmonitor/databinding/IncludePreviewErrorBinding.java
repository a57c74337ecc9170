package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.include_preview_error (hand-written like the generated ones). */
public final class IncludePreviewErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fragmentErrorTitle;

  @NonNull
  public final TextView fragmentErrorDesc;

  private IncludePreviewErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView fragmentErrorTitle, @NonNull TextView fragmentErrorDesc) {
    this.rootView = rootView;
    this.fragmentErrorTitle = fragmentErrorTitle;
    this.fragmentErrorDesc = fragmentErrorDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePreviewErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludePreviewErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_preview_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludePreviewErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentErrorTitle;
      TextView fragmentErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragmentErrorTitle == null) {
        break missingId;
      }
      id = R.id.fragmentErrorDesc;
      TextView fragmentErrorDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragmentErrorDesc == null) {
        break missingId;
      }
      return new IncludePreviewErrorBinding((LinearLayout) rootView, fragmentErrorTitle, fragmentErrorDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
