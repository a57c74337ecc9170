/*
 * Binds the info bar layout: a battery progress view, a clock icon, a timer container and a time
 * text. bind checks the four children in that order and throws with the first absent ID. inflate
 * attaches the layout to a parent and binds the parent, which getRoot then returns.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.BatteryProgressView;

public final class ViewPsInfobarBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final BatteryProgressView batteryProgress;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final LinearLayout timerLayout;

  @NonNull
  public final TextView timeText;

  public ViewPsInfobarBinding(@NonNull View rootView,
      @NonNull BatteryProgressView batteryProgress, @NonNull ImageView clockIcon,
      @NonNull LinearLayout timerLayout, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.batteryProgress = batteryProgress;
    this.clockIcon = clockIcon;
    this.timerLayout = timerLayout;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Field names differ from IDs; clockIcon comes from R.id.ivClock and timeText from R.id.txtTime.
   * No field here is optional, so one missing view fails the whole bind.
   */
  @NonNull
  public static ViewPsInfobarBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.batteryProgressView;
      BatteryProgressView batteryProgress = ViewBindings.findChildViewById(rootView, id);
      if (batteryProgress == null) {
        break missingId;
      }

      id = R.id.ivClock;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.layoutTimer;
      LinearLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerLayout == null) {
        break missingId;
      }

      id = R.id.txtTime;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new ViewPsInfobarBinding(rootView, batteryProgress, clockIcon, timerLayout, timeText);
    }
    // id still holds the ID of the lookup that returned null, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsInfobarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views are attached to parent, so bind searches parent's descendants and parent becomes
    // the root.
    inflater.inflate(R.layout.view_ps_infobar, parent);
    return bind(parent);
  }
}
