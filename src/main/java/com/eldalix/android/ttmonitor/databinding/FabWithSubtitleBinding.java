package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of R.layout.fab_with_subtitle (hand-written like the generated ones). */
public final class FabWithSubtitleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout fab;

  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView subtitle;

  private FabWithSubtitleBinding(@NonNull View rootView, @NonNull FrameLayout fab, @NonNull FloatingActionButton actionButton, @NonNull ProgressBar progress, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.fab = fab;
    this.actionButton = actionButton;
    this.progress = progress;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FabWithSubtitleBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.fab_with_subtitle, parent);
    return bind(parent);
  }

  @NonNull
  public static FabWithSubtitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fab;
      FrameLayout fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }
      id = R.id.actionButton;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      return new FabWithSubtitleBinding((View) rootView, fab, actionButton, progress, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
