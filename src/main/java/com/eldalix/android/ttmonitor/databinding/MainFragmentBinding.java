package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.views.RatingCardView;

public final class MainFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnActivityLog;

  @NonNull
  public final Button btnBabyStation;

  @NonNull
  public final ImageView btnHolidayGift;

  @NonNull
  public final Button btnParentStation;

  @NonNull
  public final Button btnUpgrade;

  @NonNull
  public final LottieAnimationView imgLogo;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final RatingCardView ratingCard;

  private MainFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnActivityLog,
      @NonNull Button btnBabyStation, @NonNull ImageView btnHolidayGift,
      @NonNull Button btnParentStation, @NonNull Button btnUpgrade,
      @NonNull LottieAnimationView imgLogo, @NonNull ConstraintLayout mainLayout,
      @NonNull Toolbar myToolbar, @NonNull RatingCardView ratingCard) {
    this.rootView = rootView;
    this.btnActivityLog = btnActivityLog;
    this.btnBabyStation = btnBabyStation;
    this.btnHolidayGift = btnHolidayGift;
    this.btnParentStation = btnParentStation;
    this.btnUpgrade = btnUpgrade;
    this.imgLogo = imgLogo;
    this.mainLayout = mainLayout;
    this.myToolbar = myToolbar;
    this.ratingCard = ratingCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnActivityLog;
      Button btnActivityLog = ViewBindings.findChildViewById(rootView, id);
      if (btnActivityLog == null) {
        break missingId;
      }

      id = R.id.btnBabyStation;
      Button btnBabyStation = ViewBindings.findChildViewById(rootView, id);
      if (btnBabyStation == null) {
        break missingId;
      }

      id = R.id.btnHolidayGift;
      ImageView btnHolidayGift = ViewBindings.findChildViewById(rootView, id);
      if (btnHolidayGift == null) {
        break missingId;
      }

      id = R.id.btnParentStation;
      Button btnParentStation = ViewBindings.findChildViewById(rootView, id);
      if (btnParentStation == null) {
        break missingId;
      }

      id = R.id.btnUpgrade;
      Button btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      LottieAnimationView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.myToolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.ratingCard;
      RatingCardView ratingCard = ViewBindings.findChildViewById(rootView, id);
      if (ratingCard == null) {
        break missingId;
      }

      return new MainFragmentBinding((ConstraintLayout) rootView, btnActivityLog, btnBabyStation,
          btnHolidayGift, btnParentStation, btnUpgrade, imgLogo, mainLayout, myToolbar, ratingCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
