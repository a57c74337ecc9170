/*
 * Holds typed references to the views of the fragment_ps_preview_video_content layout. inflate
 * builds the layout with no parent and hands it to bind. bind looks up each required child by ID
 * in a fixed order and either returns a fully populated binding or throws, naming the first ID it
 * could not find. The root FrameLayout is exposed twice, as root and as container.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.PSVideoNoiseMeter;

/**
 * A view binding class for the layout <code>fragment_ps_preview_video_content.xml</code>.
 */
public final class FragmentPsPreviewVideoContentBinding implements ViewBinding {
  /**
   * The root view.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout boxAwake;

  @NonNull
  public final ConstraintLayout boxSleeping;

  @NonNull
  public final ImageView lastActivityIcon;

  @NonNull
  public final TextView lastActivityText;

  @NonNull
  public final View lastNoiseBackground;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final PSVideoNoiseMeter noiseMeter;

  /**
   * bind calls this once every view has been found; fakeViewToBalanceArrow is checked there but is
   * not kept as a field.
   */
  public FragmentPsPreviewVideoContentBinding(@NonNull final FrameLayout root,
      @NonNull final LinearLayout boxAwake, @NonNull final ConstraintLayout boxSleeping,
      @NonNull final TextView fakeViewToBalanceArrow, @NonNull final ImageView lastActivityIcon,
      @NonNull final TextView lastActivityText, @NonNull final View lastNoiseBackground,
      @NonNull final FrameLayout container, @NonNull final PSVideoNoiseMeter noiseMeter) {
    this.root = root;
    this.boxAwake = boxAwake;
    this.boxSleeping = boxSleeping;
    this.lastActivityIcon = lastActivityIcon;
    this.lastActivityText = lastActivityText;
    this.lastNoiseBackground = lastNoiseBackground;
    this.container = container;
    this.noiseMeter = noiseMeter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Same object as the container field.
    return root;
  }

  @NonNull
  public static FragmentPsPreviewVideoContentBinding bind(@NonNull final View rootView) {
    // Holds the ID of the lookup in progress, so after a break it is the ID of the view that was
    // missing.
    int id;
    // Every failed lookup breaks out of this block to the throw below; reaching the return means
    // all seven child views were found.
    missingId: {
      id = R.id.boxAwake;
      final LinearLayout boxAwake = ViewBindings.findChildViewById(rootView, id);
      if (boxAwake == null) {
        break missingId;
      }

      id = R.id.boxSleeping;
      final ConstraintLayout boxSleeping = ViewBindings.findChildViewById(rootView, id);
      if (boxSleeping == null) {
        break missingId;
      }

      id = R.id.fakeViewToBalanceArrow;
      final TextView fakeViewToBalanceArrow = ViewBindings.findChildViewById(rootView, id);
      if (fakeViewToBalanceArrow == null) {
        break missingId;
      }

      id = R.id.lastActivityIcon;
      final ImageView lastActivityIcon = ViewBindings.findChildViewById(rootView, id);
      if (lastActivityIcon == null) {
        break missingId;
      }

      id = R.id.lastActivityText;
      final TextView lastActivityText = ViewBindings.findChildViewById(rootView, id);
      if (lastActivityText == null) {
        break missingId;
      }

      id = R.id.lastNoiseBackground;
      final View lastNoiseBackground = ViewBindings.findChildViewById(rootView, id);
      if (lastNoiseBackground == null) {
        break missingId;
      }

      // The root itself is the container, so no lookup is needed; a root that is not a FrameLayout
      // fails here with a ClassCastException.
      final FrameLayout container = (FrameLayout) rootView;

      id = R.id.noiseMeter;
      final PSVideoNoiseMeter noiseMeter = ViewBindings.findChildViewById(rootView, id);
      if (noiseMeter == null) {
        break missingId;
      }

      return new FragmentPsPreviewVideoContentBinding((FrameLayout) rootView, boxAwake, boxSleeping,
          fakeViewToBalanceArrow, lastActivityIcon, lastActivityText, lastNoiseBackground, container,
          noiseMeter);
    }
    // getResourceName gives the full package:type/name form of the ID for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentPsPreviewVideoContentBinding inflate(
      @NonNull final LayoutInflater inflater) {
    // Inflated with no parent, so the caller must attach getRoot() to its own hierarchy.
    return bind(inflater.inflate(R.layout.fragment_ps_preview_video_content, null, false));
  }
}
