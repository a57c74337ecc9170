package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.bottom_sheet_parent_welcome (hand-written like the generated ones). */
public final class BottomSheetParentWelcomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView tvTip;

  private BottomSheetParentWelcomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
      @NonNull TextView dialogMessage, @NonNull Button next, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.close = close;
    this.dialogMessage = dialogMessage;
    this.next = next;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetParentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.bottom_sheet_parent_welcome, null, false));
  }

  @NonNull
  public static BottomSheetParentWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      return new BottomSheetParentWelcomeBinding((LinearLayout) rootView, close, dialogMessage, next,
          tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
