package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.wizard.guide.PageIndicatorView;

/** View binding of fragment_baby_guide (as the build's binding generator writes it). */
public final class FragmentBabyGuideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View nextScreenHitBox;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final View previousScreenHitBox;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentBabyGuideBinding(@NonNull FrameLayout rootView, @NonNull View nextScreenHitBox, @NonNull PageIndicatorView pageIndicator, @NonNull View previousScreenHitBox, @NonNull TextView title, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.nextScreenHitBox = nextScreenHitBox;
    this.pageIndicator = pageIndicator;
    this.previousScreenHitBox = previousScreenHitBox;
    this.title = title;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBabyGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBabyGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_baby_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBabyGuideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nextScreenHitBox;
      View nextScreenHitBox = ViewBindings.findChildViewById(rootView, id);
      if (nextScreenHitBox == null) {
        break missingId;
      }
      id = R.id.pageIndicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }
      id = R.id.previousScreenHitBox;
      View previousScreenHitBox = ViewBindings.findChildViewById(rootView, id);
      if (previousScreenHitBox == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }
      return new FragmentBabyGuideBinding((FrameLayout) rootView, nextScreenHitBox, pageIndicator, previousScreenHitBox, title, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
