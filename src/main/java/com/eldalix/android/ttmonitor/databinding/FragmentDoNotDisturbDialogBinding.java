package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_do_not_disturb_dialog (as the build's binding generator writes it). */
public final class FragmentDoNotDisturbDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox alarmSoundCheckBox;

  private FragmentDoNotDisturbDialogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox alarmSoundCheckBox) {
    this.rootView = rootView;
    this.alarmSoundCheckBox = alarmSoundCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDoNotDisturbDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDoNotDisturbDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_do_not_disturb_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDoNotDisturbDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alarmSoundCheckBox;
      CheckBox alarmSoundCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (alarmSoundCheckBox == null) {
        break missingId;
      }
      return new FragmentDoNotDisturbDialogBinding((LinearLayout) rootView, alarmSoundCheckBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
