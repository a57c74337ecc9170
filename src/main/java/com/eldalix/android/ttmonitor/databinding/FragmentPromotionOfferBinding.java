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

public final class FragmentPromotionOfferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final Button buttonSkip;

  @NonNull
  public final ImageView imageOffer;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTagPromo;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textUnderButton;

  @NonNull
  public final IncludeToolbarWhiteBinding toolbar;

  private FragmentPromotionOfferBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonContinue, @NonNull Button buttonSkip, @NonNull ImageView imageOffer,
      @NonNull TextView textMessage, @NonNull TextView textTagPromo, @NonNull TextView textTitle,
      @NonNull TextView textUnderButton, @NonNull IncludeToolbarWhiteBinding toolbar) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.buttonSkip = buttonSkip;
    this.imageOffer = imageOffer;
    this.textMessage = textMessage;
    this.textTagPromo = textTagPromo;
    this.textTitle = textTitle;
    this.textUnderButton = textUnderButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPromotionOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_promotion_offer, null, false));
  }

  @NonNull
  public static FragmentPromotionOfferBinding bind(@NonNull View rootView) {
    int id = R.id.buttonContinue;
    missingId: {
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }
      id = R.id.buttonSkip;
      Button buttonSkip = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkip == null) {
        break missingId;
      }
      id = R.id.imageOffer;
      ImageView imageOffer = ViewBindings.findChildViewById(rootView, id);
      if (imageOffer == null) {
        break missingId;
      }
      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }
      id = R.id.textTagPromo;
      TextView textTagPromo = ViewBindings.findChildViewById(rootView, id);
      if (textTagPromo == null) {
        break missingId;
      }
      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }
      id = R.id.textUnderButton;
      TextView textUnderButton = ViewBindings.findChildViewById(rootView, id);
      if (textUnderButton == null) {
        break missingId;
      }
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      IncludeToolbarWhiteBinding binding_toolbar = IncludeToolbarWhiteBinding.bind(toolbar);
      return new FragmentPromotionOfferBinding((LinearLayout) rootView, buttonContinue, buttonSkip,
          imageOffer, textMessage, textTagPromo, textTitle, textUnderButton, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
