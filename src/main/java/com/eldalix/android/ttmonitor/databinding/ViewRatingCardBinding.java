package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

/** View binding of R.layout.view_rating_card, a merge: the card it is inflated into is the root. */
public final class ViewRatingCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnContactUs;

  @NonNull
  public final Button btnDislike;

  @NonNull
  public final Button btnLike;

  private ViewRatingCardBinding(@NonNull View rootView, @NonNull Button btnContactUs,
      @NonNull Button btnDislike, @NonNull Button btnLike) {
    this.rootView = rootView;
    this.btnContactUs = btnContactUs;
    this.btnDislike = btnDislike;
    this.btnLike = btnLike;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The layout is a merge: it is inflated into the parent, which becomes the root. */
  @NonNull
  public static ViewRatingCardBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_rating_card, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewRatingCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnContactUs;
      Button btnContactUs = ViewBindings.findChildViewById(rootView, id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btnDislike;
      Button btnDislike = ViewBindings.findChildViewById(rootView, id);
      if (btnDislike == null) {
        break missingId;
      }

      id = R.id.btnLike;
      Button btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      return new ViewRatingCardBinding(rootView, btnContactUs, btnDislike, btnLike);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
