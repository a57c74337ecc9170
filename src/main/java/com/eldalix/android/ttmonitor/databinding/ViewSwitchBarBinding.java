package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of view_switch_bar (as the build's binding generator writes it). */
public final class ViewSwitchBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView btnFirst;

  @NonNull
  public final TextView btnSecond;

  private ViewSwitchBarBinding(@NonNull View rootView, @NonNull TextView btnFirst, @NonNull TextView btnSecond) {
    this.rootView = rootView;
    this.btnFirst = btnFirst;
    this.btnSecond = btnSecond;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSwitchBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_switch_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSwitchBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnFirst;
      TextView btnFirst = ViewBindings.findChildViewById(rootView, id);
      if (btnFirst == null) {
        break missingId;
      }

      id = R.id.btnSecond;
      TextView btnSecond = ViewBindings.findChildViewById(rootView, id);
      if (btnSecond == null) {
        break missingId;
      }

      return new ViewSwitchBarBinding((View) rootView, btnFirst, btnSecond);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
