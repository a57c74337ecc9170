package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class FragmentDebugConsoleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwitchCompat connectionLogSwitch;

  @NonNull
  public final TextView logText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ToolbarWhiteBinding toolbar;

  private FragmentDebugConsoleBinding(@NonNull FrameLayout rootView,
      @NonNull SwitchCompat connectionLogSwitch, @NonNull TextView logText,
      @NonNull ScrollView scrollView, @NonNull ToolbarWhiteBinding toolbar) {
    this.rootView = rootView;
    this.connectionLogSwitch = connectionLogSwitch;
    this.logText = logText;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_debug_console, null, false));
  }

  @NonNull
  public static FragmentDebugConsoleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.connectionLogSwitch;
      SwitchCompat connectionLogSwitch = ViewBindings.findChildViewById(rootView, id);
      if (connectionLogSwitch == null) {
        break missingId;
      }

      id = R.id.logText;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarWhiteBinding binding_toolbar = ToolbarWhiteBinding.bind(toolbar);

      return new FragmentDebugConsoleBinding((FrameLayout) rootView, connectionLogSwitch, logText,
          scrollView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
