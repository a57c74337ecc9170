package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_display_flashlight (as the build's binding generator writes it). */
public final class FragmentDisplayFlashlightBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentDisplayFlashlightBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDisplayFlashlightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDisplayFlashlightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_display_flashlight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDisplayFlashlightBinding bind(@NonNull View rootView) {
    return new FragmentDisplayFlashlightBinding((FrameLayout) rootView);
  }
}
