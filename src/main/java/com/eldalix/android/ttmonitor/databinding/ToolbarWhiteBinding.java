package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.eldalix.android.ttmonitor.R;

public final class ToolbarWhiteBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbarWhite;

  private ToolbarWhiteBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbarWhite) {
    this.rootView = rootView;
    this.toolbarWhite = toolbarWhite;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.toolbar_white, null, false));
  }

  /** The toolbar is the layout's root (an include gives it the include's id). */
  @NonNull
  public static ToolbarWhiteBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    Toolbar toolbarWhite = (Toolbar) rootView;
    return new ToolbarWhiteBinding((Toolbar) rootView, toolbarWhite);
  }
}
