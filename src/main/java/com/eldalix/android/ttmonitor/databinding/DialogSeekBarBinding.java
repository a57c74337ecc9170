package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of dialog_seek_bar (as the build's binding generator writes it). */
public final class DialogSeekBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView centerLabel;

  @NonNull
  public final TextView highLabel;

  @NonNull
  public final TextView lowLabel;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView title;

  private DialogSeekBarBinding(@NonNull LinearLayout rootView, @NonNull TextView centerLabel, @NonNull TextView highLabel, @NonNull TextView lowLabel, @NonNull SeekBar seekBar, @NonNull TextView title) {
    this.rootView = rootView;
    this.centerLabel = centerLabel;
    this.highLabel = highLabel;
    this.lowLabel = lowLabel;
    this.seekBar = seekBar;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSeekBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSeekBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.centerLabel;
      TextView centerLabel = ViewBindings.findChildViewById(rootView, id);
      if (centerLabel == null) {
        break missingId;
      }
      id = R.id.highLabel;
      TextView highLabel = ViewBindings.findChildViewById(rootView, id);
      if (highLabel == null) {
        break missingId;
      }
      id = R.id.lowLabel;
      TextView lowLabel = ViewBindings.findChildViewById(rootView, id);
      if (lowLabel == null) {
        break missingId;
      }
      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      return new DialogSeekBarBinding((LinearLayout) rootView, centerLabel, highLabel, lowLabel, seekBar, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
