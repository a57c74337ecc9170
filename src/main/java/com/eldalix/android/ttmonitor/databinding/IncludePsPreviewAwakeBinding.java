/*
 * Binds the views of the awake preview layout to typed fields, either by inflating the layout or
 * by wrapping a given root. bind looks up three required children in a fixed order and two
 * optional ones, and the root itself must be a ConstraintLayout. A missing required child stops
 * binding with a NullPointerException naming its resource, while optional children may simply be
 * null in the result.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.LottieBabyView;
import com.eldalix.android.ttmonitor.view.PSBabyNoiseMeter;

// Código generado para los elementos de <include_ps_preview_awake.xml>.
public final class IncludePsPreviewAwakeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView awakeText;

  @Nullable
  public final View backgroundView;

  @NonNull
  public final LottieBabyView lottieAwake;

  @NonNull
  public final PSBabyNoiseMeter noiseMeter;

  @Nullable
  public final View viewOverlay;

  public IncludePsPreviewAwakeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView awakeText, @Nullable View backgroundView,
      @NonNull ConstraintLayout constraintBackGroundView, @NonNull LottieBabyView lottieAwake,
      @NonNull PSBabyNoiseMeter noiseMeter, @Nullable View viewOverlay) {
    this.rootView = rootView;
    this.awakeText = awakeText;
    this.backgroundView = backgroundView;
    this.lottieAwake = lottieAwake;
    this.noiseMeter = noiseMeter;
    this.viewOverlay = viewOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePsPreviewAwakeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must add getRoot() to its own
    // hierarchy.
    return bind(inflater.inflate(R.layout.include_ps_preview_awake, null, false));
  }

  @NonNull
  public static IncludePsPreviewAwakeBinding bind(@NonNull View rootView) {
    // On a missing required view, leaves the block with that view's id.
    int id;
    missingId: {
      id = R.id.awakeText;
      TextView awakeText = ViewBindings.findChildViewById(rootView, R.id.awakeText);
      if (awakeText == null) {
        break missingId;
      }

      // Optional: there is no null check, so the binding is still built when the layout has no
      // backgroundView.
      View backgroundView = ViewBindings.findChildViewById(rootView, R.id.backgroundView);

      // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after awakeText was already found.
      ConstraintLayout constraintBackGroundView = (ConstraintLayout) rootView;

      id = R.id.lottieAwake;
      LottieBabyView lottieAwake = ViewBindings.findChildViewById(rootView, R.id.lottieAwake);
      if (lottieAwake == null) {
        break missingId;
      }

      id = R.id.noiseMeter;
      PSBabyNoiseMeter noiseMeter = ViewBindings.findChildViewById(rootView, R.id.noiseMeter);
      if (noiseMeter == null) {
        break missingId;
      }

      // The optional overlay is looked up under the id view rather than viewOverlay, and it is
      // null when absent.
      View viewOverlay = ViewBindings.findChildViewById(rootView, R.id.view);

      return new IncludePsPreviewAwakeBinding(constraintBackGroundView, awakeText,
          backgroundView, constraintBackGroundView, lottieAwake, noiseMeter, viewOverlay);
    }
    // id still holds the last required id assigned before the break, so the message names exactly
    // the child that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
