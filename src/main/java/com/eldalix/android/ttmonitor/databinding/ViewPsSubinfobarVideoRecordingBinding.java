/*
 * Binds the video recording sub info bar, holding the text view found by R.id.tvRecordingTime.
 * bind throws with that ID when the view is absent. inflate attaches the layout to a parent and
 * binds the parent, which getRoot then returns.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class ViewPsSubinfobarVideoRecordingBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView recordingTimeText;

  public ViewPsSubinfobarVideoRecordingBinding(@NonNull View rootView,
      @NonNull TextView recordingTimeText) {
    this.rootView = rootView;
    this.recordingTimeText = recordingTimeText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * With one required view, the labeled block has one exit: the break leads straight to the
   * exception, and otherwise the binding is returned.
   */
  @NonNull
  public static ViewPsSubinfobarVideoRecordingBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tvRecordingTime;
      TextView recordingTimeText = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimeText == null) {
        break missingId;
      }

      return new ViewPsSubinfobarVideoRecordingBinding(rootView, recordingTimeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsSubinfobarVideoRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching to parent lets bind find tvRecordingTime among parent's descendants.
    inflater.inflate(R.layout.view_ps_subinfobar_video_recording, parent);
    return bind(parent);
  }
}
