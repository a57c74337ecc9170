/*
 * Binds the views of the avatar preview layout to typed fields, so callers reach each child
 * without repeated lookups. bind takes an already inflated root and looks up each child by ID in a
 * fixed order. It throws on the first required child that is absent, while stationsPanelSpace may
 * come back null. inflate adds the layout under a given parent and then binds that parent, so the
 * parent becomes the root. Three extra fields reuse existing views under a second name, so each
 * pair refers to one view object and state set through either name is shared.
 */
package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.parent_station.views.DeviceNameView;
import com.eldalix.android.ttmonitor.view.AvatarImageView;
import com.eldalix.android.ttmonitor.view.LottieBabyView;
import com.eldalix.android.ttmonitor.view.PSMonitoringNoiseMeter;

public final class ViewPsAvatarPreviewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AvatarImageView avatarImage;

  @NonNull
  public final TextView awakeText;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final DeviceNameView deviceNameView;

  @NonNull
  public final DeviceNameView deviceNameViewAwake;

  @NonNull
  public final TextView fakeViewToBalanceArrow;

  @NonNull
  public final Group groupAwake;

  @NonNull
  public final Group groupLastActivity;

  @NonNull
  public final Group groupSleeping;

  @NonNull
  public final ImageView lastActivityIcon;

  @NonNull
  public final TextView lastActivityText;

  @NonNull
  public final View lastNoiseBackground;

  @NonNull
  public final LottieBabyView lottieAvatarZzz;

  @NonNull
  public final LottieBabyView lottieAwake;

  @NonNull
  public final LottieAnimationView lottieMotionIndicator;

  @NonNull
  public final LottieBabyView lottieResting;

  @NonNull
  public final LottieBabyView lottieRestingZzz;

  @NonNull
  public final PSMonitoringNoiseMeter noiseMeter;

  @NonNull
  public final TextView sleepingText;

  /**
   * May be null: bind stores whatever the lookup returns without checking it, so callers must test
   * this field before use.
   */
  @Nullable
  public final View stationsPanelSpace;

  /** {@link #lottieMotionIndicator} under the name the code reads. */
  @NonNull
  public final LottieAnimationView lottie;

  /** {@link #noiseMeter} under the name the code reads. */
  @NonNull
  public final PSMonitoringNoiseMeter noiseLevelView;

  /** {@link #deviceNameViewAwake} under the name the code reads. */
  @NonNull
  public final DeviceNameView deviceStatusView;

  /** Not in this layout (the code reads it as optional). */
  @Nullable
  public final View freemiumView = null;

  public ViewPsAvatarPreviewBinding(@NonNull View rootView, @NonNull AvatarImageView avatarImage,
      @NonNull TextView awakeText, @NonNull View backgroundView,
      @NonNull DeviceNameView deviceNameView, @NonNull DeviceNameView deviceNameViewAwake,
      @NonNull TextView fakeViewToBalanceArrow, @NonNull Group groupAwake,
      @NonNull Group groupLastActivity, @NonNull Group groupSleeping,
      @NonNull ImageView lastActivityIcon, @NonNull TextView lastActivityText,
      @NonNull View lastNoiseBackground, @NonNull LottieBabyView lottieAvatarZzz,
      @NonNull LottieBabyView lottieAwake, @NonNull LottieAnimationView lottieMotionIndicator,
      @NonNull LottieBabyView lottieResting, @NonNull LottieBabyView lottieRestingZzz,
      @NonNull PSMonitoringNoiseMeter noiseMeter, @NonNull TextView sleepingText,
      @Nullable View stationsPanelSpace) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.awakeText = awakeText;
    this.backgroundView = backgroundView;
    this.deviceNameView = deviceNameView;
    this.deviceNameViewAwake = deviceNameViewAwake;
    this.fakeViewToBalanceArrow = fakeViewToBalanceArrow;
    this.groupAwake = groupAwake;
    this.groupLastActivity = groupLastActivity;
    this.groupSleeping = groupSleeping;
    this.lastActivityIcon = lastActivityIcon;
    this.lastActivityText = lastActivityText;
    this.lastNoiseBackground = lastNoiseBackground;
    this.lottieAvatarZzz = lottieAvatarZzz;
    this.lottieAwake = lottieAwake;
    this.lottieMotionIndicator = lottieMotionIndicator;
    this.lottieResting = lottieResting;
    this.lottieRestingZzz = lottieRestingZzz;
    this.noiseMeter = noiseMeter;
    this.sleepingText = sleepingText;
    this.stationsPanelSpace = stationsPanelSpace;
    // The alias fields get the same references, not copies, so lottie and lottieMotionIndicator
    // are always one object, as are noiseLevelView with noiseMeter and deviceStatusView with
    // deviceNameViewAwake.
    this.lottie = lottieMotionIndicator;
    this.noiseLevelView = noiseMeter;
    this.deviceStatusView = deviceNameViewAwake;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the view given to bind; after inflate this is the parent that was passed in, not a
    // newly created view.
    return rootView;
  }

  /**
   * Each lookup searches the descendants of rootView, so rootView itself is never matched. id is
   * updated before each required lookup, which is how the failure path knows which ID to report.
   * If both awakeText and noiseMeter are missing, the message names only awakeText, because the
   * break happens at the first null.
   */
  @NonNull
  public static ViewPsAvatarPreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.avatarImageView;
      AvatarImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.awakeText;
      TextView awakeText = ViewBindings.findChildViewById(rootView, id);
      if (awakeText == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // Not required; may be absent.
      Barrier barrierAvatarBottom = ViewBindings.findChildViewById(rootView, R.id.barrierAvatarBottom);

      id = R.id.deviceNameView;
      DeviceNameView deviceNameView = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameView == null) {
        break missingId;
      }

      id = R.id.deviceNameViewAwake;
      DeviceNameView deviceNameViewAwake = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameViewAwake == null) {
        break missingId;
      }

      id = R.id.fakeViewToBalanceArrow;
      TextView fakeViewToBalanceArrow = ViewBindings.findChildViewById(rootView, id);
      if (fakeViewToBalanceArrow == null) {
        break missingId;
      }

      id = R.id.groupAwake;
      Group groupAwake = ViewBindings.findChildViewById(rootView, id);
      if (groupAwake == null) {
        break missingId;
      }

      id = R.id.groupLastActivity;
      Group groupLastActivity = ViewBindings.findChildViewById(rootView, id);
      if (groupLastActivity == null) {
        break missingId;
      }

      id = R.id.groupSleeping;
      Group groupSleeping = ViewBindings.findChildViewById(rootView, id);
      if (groupSleeping == null) {
        break missingId;
      }

      // Not required; may be absent.
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, R.id.guidelineEnd);

      id = R.id.lastActivityIcon;
      ImageView lastActivityIcon = ViewBindings.findChildViewById(rootView, id);
      if (lastActivityIcon == null) {
        break missingId;
      }

      id = R.id.lastActivityText;
      TextView lastActivityText = ViewBindings.findChildViewById(rootView, id);
      if (lastActivityText == null) {
        break missingId;
      }

      id = R.id.lastNoiseBackground;
      View lastNoiseBackground = ViewBindings.findChildViewById(rootView, id);
      if (lastNoiseBackground == null) {
        break missingId;
      }

      // The layout ID is lottieAvatarImageZzz while the field is lottieAvatarZzz, so search the
      // layout for the ID, not the field name; likewise avatarImage comes from
      // R.id.avatarImageView.
      id = R.id.lottieAvatarImageZzz;
      LottieBabyView lottieAvatarZzz = ViewBindings.findChildViewById(rootView, id);
      if (lottieAvatarZzz == null) {
        break missingId;
      }

      id = R.id.lottieAwake;
      LottieBabyView lottieAwake = ViewBindings.findChildViewById(rootView, id);
      if (lottieAwake == null) {
        break missingId;
      }

      id = R.id.lottieMotionIndicator;
      LottieAnimationView lottieMotionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (lottieMotionIndicator == null) {
        break missingId;
      }

      id = R.id.lottieResting;
      LottieBabyView lottieResting = ViewBindings.findChildViewById(rootView, id);
      if (lottieResting == null) {
        break missingId;
      }

      id = R.id.lottieRestingZzz;
      LottieBabyView lottieRestingZzz = ViewBindings.findChildViewById(rootView, id);
      if (lottieRestingZzz == null) {
        break missingId;
      }

      id = R.id.noiseMeter;
      PSMonitoringNoiseMeter noiseMeter = ViewBindings.findChildViewById(rootView, id);
      if (noiseMeter == null) {
        break missingId;
      }

      id = R.id.sleepingText;
      TextView sleepingText = ViewBindings.findChildViewById(rootView, id);
      if (sleepingText == null) {
        break missingId;
      }

      // id is reassigned here, but no break follows, so a null result still reaches the
      // constructor and this id is never reported.
      id = R.id.stationsPanelSpace;
      View stationsPanelSpace = ViewBindings.findChildViewById(rootView, id);

      return new ViewPsAvatarPreviewBinding(rootView, avatarImage, awakeText, backgroundView,
          deviceNameView, deviceNameViewAwake, fakeViewToBalanceArrow, groupAwake, groupLastActivity,
          groupSleeping, lastActivityIcon, lastActivityText, lastNoiseBackground, lottieAvatarZzz,
          lottieAwake, lottieMotionIndicator, lottieResting, lottieRestingZzz, noiseMeter,
          sleepingText, stationsPanelSpace);
    }
    // Reached only through a break, with id holding the failed lookup's ID. getResourceName turns
    // it into its package:type/entry name, and the method throws rather than return a partly
    // filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewPsAvatarPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected by hand because @NonNull is not enforced at runtime; the message
    // names the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent as root attaches the inflated views to it, which is why the next line binds
    // parent rather than a returned view.
    inflater.inflate(R.layout.view_ps_avatar_preview, parent);
    return bind(parent);
  }
}
