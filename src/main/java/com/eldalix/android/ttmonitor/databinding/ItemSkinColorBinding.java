/*
 * Binds the skin color item layout, which needs a skinColor button and a viewSelected image, and
 * keeps only the ConstraintLayout root on the binding, reachable through getRoot().
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldalix.android.ttmonitor.R;

// Código generado para los elementos de <item_skin_color.xml>.
public final class ItemSkinColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  public ItemSkinColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton skinColor, @NonNull ImageView viewSelected) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSkinColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so getRoot() must be added by the caller.
    return bind(inflater.inflate(R.layout.item_skin_color, null, false));
  }

  @NonNull
  public static ItemSkinColorBinding bind(@NonNull View rootView) {
    // On a missing required view, leaves the block with that view's id.
    int id;
    // Both children are checked in order, skinColor first, and the first missing one is reported.
    missingId: {
      id = R.id.skinColor;
      FloatingActionButton skinColor = ViewBindings.findChildViewById(rootView, R.id.skinColor);
      if (skinColor == null) {
        break missingId;
      }

      id = R.id.viewSelected;
      ImageView viewSelected = ViewBindings.findChildViewById(rootView, R.id.viewSelected);
      if (viewSelected == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing child is reported before a
      // wrong root type would raise ClassCastException.
      return new ItemSkinColorBinding((ConstraintLayout) rootView, skinColor, viewSelected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
