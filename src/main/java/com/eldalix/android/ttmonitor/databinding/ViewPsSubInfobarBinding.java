/*
 * Wraps the root of the sub info bar layout with no child views bound; bind only checks rootView
 * for null, and inflate attaches the layout to a parent and wraps that parent.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldalix.android.ttmonitor.R;

public final class ViewPsSubInfobarBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  public ViewPsSubInfobarBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPsSubInfobarBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is the only failure, and
    // the message gives the argument name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewPsSubInfobarBinding(rootView);
  }

  @NonNull
  public static ViewPsSubInfobarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_ps_sub_infobar, parent);
    return bind(parent);
  }
}
