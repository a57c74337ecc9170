package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_night_light (as the build's binding generator writes it). */
public final class FragmentNightLightBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DialogSeekBarBinding brightnessBar;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final ViewPager2 imagePager;

  @NonNull
  public final RecyclerView thumbnailList;

  @NonNull
  public final LinearLayout topPanel;

  private FragmentNightLightBinding(@NonNull FrameLayout rootView, @NonNull DialogSeekBarBinding brightnessBar, @NonNull Button closeButton, @NonNull Button deleteButton, @NonNull ViewPager2 imagePager, @NonNull RecyclerView thumbnailList, @NonNull LinearLayout topPanel) {
    this.rootView = rootView;
    this.brightnessBar = brightnessBar;
    this.closeButton = closeButton;
    this.deleteButton = deleteButton;
    this.imagePager = imagePager;
    this.thumbnailList = thumbnailList;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNightLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNightLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_night_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNightLightBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.brightnessBar;
      View brightnessBarView = ViewBindings.findChildViewById(rootView, id);
      if (brightnessBarView == null) {
        break missingId;
      }
      DialogSeekBarBinding brightnessBar = DialogSeekBarBinding.bind(brightnessBarView);
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      id = R.id.deleteButton;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.imagePager;
      ViewPager2 imagePager = ViewBindings.findChildViewById(rootView, id);
      if (imagePager == null) {
        break missingId;
      }
      id = R.id.thumbnailList;
      RecyclerView thumbnailList = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailList == null) {
        break missingId;
      }
      id = R.id.topPanel;
      LinearLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }
      return new FragmentNightLightBinding((FrameLayout) rootView, brightnessBar, closeButton, deleteButton, imagePager, thumbnailList, topPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
