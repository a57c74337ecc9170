/*
 * Binds the night light item layout, exposing its preview image and stroke card while also
 * requiring a cardView child. bind checks three children in order and throws a
 * NullPointerException naming the first missing one. The root is cast to ConstraintLayout only
 * once all three are found.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

// Código generado para los elementos de <view_night_light_item.xml>.
public final class ViewNightLightItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivNightLightItemPreview;

  @NonNull
  public final CardView strokeView;

  public ViewNightLightItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull ImageView ivNightLightItemPreview,
      @NonNull CardView strokeView) {
    this.rootView = rootView;
    this.ivNightLightItemPreview = ivNightLightItemPreview;
    this.strokeView = strokeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNightLightItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The inflated root has no parent and is not attached, so the caller must add getRoot()
    // itself.
    return bind(inflater.inflate(R.layout.view_night_light_item, null, false));
  }

  @NonNull
  public static ViewNightLightItemBinding bind(@NonNull View rootView) {
    // On a missing required view, leaves the block with that view's id.
    int id;
    // Order matters for error reporting: with both cardView and strokeView absent, the message
    // names cardView.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.ivNightLightItemPreview;
      ImageView ivNightLightItemPreview = ViewBindings.findChildViewById(rootView, R.id.ivNightLightItemPreview);
      if (ivNightLightItemPreview == null) {
        break missingId;
      }

      id = R.id.strokeView;
      // strokeView is also a CardView, and the generic lookup is cast to the declared type, so a
      // view of another class under this id throws ClassCastException.
      CardView strokeView = ViewBindings.findChildViewById(rootView, R.id.strokeView);
      if (strokeView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException rather than with
      // the missing-view error.
      return new ViewNightLightItemBinding((ConstraintLayout) rootView, cardView,
          ivNightLightItemPreview, strokeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
