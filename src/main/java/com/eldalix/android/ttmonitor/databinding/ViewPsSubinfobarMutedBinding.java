/*
 * Binds the muted sub info bar, whose single required child is the muted text view. bind throws
 * with tvMuted in the message if that view is absent. inflate attaches the layout to a parent and
 * binds that parent.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;

public final class ViewPsSubinfobarMutedBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  /**
   * Typed as AppCompatTextView, so a view with this ID whose type cannot be assigned to it fails
   * with a cast error during bind, not with the missing-ID message.
   */
  @NonNull
  public final AppCompatTextView mutedText;

  public ViewPsSubinfobarMutedBinding(@NonNull View rootView,
      @NonNull AppCompatTextView mutedText) {
    this.rootView = rootView;
    this.mutedText = mutedText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPsSubinfobarMutedBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tvMuted;
      AppCompatTextView mutedText = ViewBindings.findChildViewById(rootView, id);
      if (mutedText == null) {
        break missingId;
      }

      return new ViewPsSubinfobarMutedBinding(rootView, mutedText);
    }
    // Only reached when tvMuted was not found, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsSubinfobarMutedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_ps_subinfobar_muted, parent);
    return bind(parent);
  }
}
