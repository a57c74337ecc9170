package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;

/** View binding of item_basic_square (as the build's binding generator writes it). */
public final class ItemBasicSquareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView idView;

  @NonNull
  public final CardView selected;

  private ItemBasicSquareBinding(@NonNull FrameLayout rootView, @NonNull CardView card, @NonNull ImageView idView, @NonNull CardView selected) {
    this.rootView = rootView;
    this.card = card;
    this.idView = idView;
    this.selected = selected;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBasicSquareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBasicSquareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_basic_square, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBasicSquareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.ivItemPreview;
      ImageView idView = ViewBindings.findChildViewById(rootView, id);
      if (idView == null) {
        break missingId;
      }
      id = R.id.selected;
      CardView selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }
      return new ItemBasicSquareBinding((FrameLayout) rootView, card, idView, selected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
