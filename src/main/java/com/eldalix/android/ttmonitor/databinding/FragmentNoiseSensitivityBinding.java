package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.settings.baby_station.NoiseMeterSetupSensitivity;

/** View binding of fragment_noise_sensitivity (as the build's binding generator writes it); the radio group is also read as radioGroupNoiseSensitivity */
public final class FragmentNoiseSensitivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button btnTune;

  @NonNull
  public final NoiseMeterSetupSensitivity noiseMeter;

  @NonNull
  public final RadioButton radioButtonHigh;

  @NonNull
  public final RadioButton radioButtonLow;

  @NonNull
  public final RadioButton radioButtonMedium;

  @NonNull
  public final RadioButton radioButtonVeryHigh;

  @NonNull
  public final RadioButton radioButtonVeryLow;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioGroup radioGroupNoiseSensitivity;

  @NonNull
  public final TextView txtDialogRecommendationDescription;

  @NonNull
  public final TextView txtDialogTitle;

  private FragmentNoiseSensitivityBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull Button btnTune, @NonNull NoiseMeterSetupSensitivity noiseMeter, @NonNull RadioButton radioButtonHigh, @NonNull RadioButton radioButtonLow, @NonNull RadioButton radioButtonMedium, @NonNull RadioButton radioButtonVeryHigh, @NonNull RadioButton radioButtonVeryLow, @NonNull RadioGroup radioGroup, @NonNull RadioGroup radioGroupNoiseSensitivity, @NonNull TextView txtDialogRecommendationDescription, @NonNull TextView txtDialogTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnTune = btnTune;
    this.noiseMeter = noiseMeter;
    this.radioButtonHigh = radioButtonHigh;
    this.radioButtonLow = radioButtonLow;
    this.radioButtonMedium = radioButtonMedium;
    this.radioButtonVeryHigh = radioButtonVeryHigh;
    this.radioButtonVeryLow = radioButtonVeryLow;
    this.radioGroup = radioGroup;
    this.radioGroupNoiseSensitivity = radioGroupNoiseSensitivity;
    this.txtDialogRecommendationDescription = txtDialogRecommendationDescription;
    this.txtDialogTitle = txtDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoiseSensitivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoiseSensitivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_noise_sensitivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoiseSensitivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }
      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }
      id = R.id.btnTune;
      Button btnTune = ViewBindings.findChildViewById(rootView, id);
      if (btnTune == null) {
        break missingId;
      }
      id = R.id.noiseMeter;
      NoiseMeterSetupSensitivity noiseMeter = ViewBindings.findChildViewById(rootView, id);
      if (noiseMeter == null) {
        break missingId;
      }
      id = R.id.radioButtonHigh;
      RadioButton radioButtonHigh = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonHigh == null) {
        break missingId;
      }
      id = R.id.radioButtonLow;
      RadioButton radioButtonLow = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonLow == null) {
        break missingId;
      }
      id = R.id.radioButtonMedium;
      RadioButton radioButtonMedium = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMedium == null) {
        break missingId;
      }
      id = R.id.radioButtonVeryHigh;
      RadioButton radioButtonVeryHigh = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonVeryHigh == null) {
        break missingId;
      }
      id = R.id.radioButtonVeryLow;
      RadioButton radioButtonVeryLow = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonVeryLow == null) {
        break missingId;
      }
      id = R.id.radioGroupNoiseSensitivity;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }
      RadioGroup radioGroupNoiseSensitivity = radioGroup;
      id = R.id.txtDialogRecommendationDescription;
      TextView txtDialogRecommendationDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDialogRecommendationDescription == null) {
        break missingId;
      }
      id = R.id.txtDialogTitle;
      TextView txtDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDialogTitle == null) {
        break missingId;
      }
      return new FragmentNoiseSensitivityBinding((LinearLayout) rootView, btnCancel, btnOk, btnTune, noiseMeter, radioButtonHigh, radioButtonLow, radioButtonMedium, radioButtonVeryHigh, radioButtonVeryLow, radioGroup, radioGroupNoiseSensitivity, txtDialogRecommendationDescription, txtDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
