package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSButtonBarView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.PSAvatarPreview;
import com.eldalix.android.ttmonitor.ui.parent_station.views.infobars.PSInfoBarView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.infobars.PSSubInfoBarView;
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout;

/** View binding of R.layout.fragment_ps_preview_baby (hand-written like the generated ones). */
public final class FragmentPsPreviewBabyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BoundsConstraintLayout mainLayout;

  @NonNull
  public final PSInfoBarView fragmentPsPreviewMonitoringTime;

  @NonNull
  public final ImageButton fragmentPsPreviewButtonsParent;

  @NonNull
  public final ImageButton fragmentPsPreviewButtonsSettings;

  @NonNull
  public final AppCompatImageButton btnMenu;

  @NonNull
  public final PSAvatarPreview fragmentPsPreviewBaby;

  @NonNull
  public final IncludePreviewErrorBinding fragmentVideoErrorConnection;

  @NonNull
  public final PSSubInfoBarView fragmentVideoAudioInfobarsLowerPanel;

  @NonNull
  public final PSButtonBarView buttonsBox;

  /** Not in this layout (the code reads it as optional). */
  @Nullable
  public final View fragmentPsPreviewContentEveryNoise = null;

  private FragmentPsPreviewBabyBinding(@NonNull FrameLayout rootView, @NonNull BoundsConstraintLayout mainLayout, @NonNull PSInfoBarView fragmentPsPreviewMonitoringTime, @NonNull ImageButton fragmentPsPreviewButtonsParent, @NonNull ImageButton fragmentPsPreviewButtonsSettings, @NonNull AppCompatImageButton btnMenu, @NonNull PSAvatarPreview fragmentPsPreviewBaby, @NonNull IncludePreviewErrorBinding fragmentVideoErrorConnection, @NonNull PSSubInfoBarView fragmentVideoAudioInfobarsLowerPanel, @NonNull PSButtonBarView buttonsBox) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.fragmentPsPreviewMonitoringTime = fragmentPsPreviewMonitoringTime;
    this.fragmentPsPreviewButtonsParent = fragmentPsPreviewButtonsParent;
    this.fragmentPsPreviewButtonsSettings = fragmentPsPreviewButtonsSettings;
    this.btnMenu = btnMenu;
    this.fragmentPsPreviewBaby = fragmentPsPreviewBaby;
    this.fragmentVideoErrorConnection = fragmentVideoErrorConnection;
    this.fragmentVideoAudioInfobarsLowerPanel = fragmentVideoAudioInfobarsLowerPanel;
    this.buttonsBox = buttonsBox;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPsPreviewBabyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPsPreviewBabyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ps_preview_baby, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPsPreviewBabyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mainLayout;
      BoundsConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }
      id = R.id.fragmentPsPreviewMonitoringTime;
      PSInfoBarView fragmentPsPreviewMonitoringTime = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPsPreviewMonitoringTime == null) {
        break missingId;
      }
      id = R.id.fragmentPsPreviewButtonsParent;
      ImageButton fragmentPsPreviewButtonsParent = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPsPreviewButtonsParent == null) {
        break missingId;
      }
      id = R.id.fragmentPsPreviewButtonsSettings;
      ImageButton fragmentPsPreviewButtonsSettings = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPsPreviewButtonsSettings == null) {
        break missingId;
      }
      id = R.id.btnMenu;
      AppCompatImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }
      id = R.id.fragmentPsPreviewBaby;
      PSAvatarPreview fragmentPsPreviewBaby = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPsPreviewBaby == null) {
        break missingId;
      }
      id = R.id.fragmentVideoErrorConnection;
      View fragmentVideoErrorConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentVideoErrorConnectionView == null) {
        break missingId;
      }
      IncludePreviewErrorBinding fragmentVideoErrorConnection = IncludePreviewErrorBinding.bind(fragmentVideoErrorConnectionView);
      id = R.id.subInfobar;
      PSSubInfoBarView fragmentVideoAudioInfobarsLowerPanel = ViewBindings.findChildViewById(rootView, id);
      if (fragmentVideoAudioInfobarsLowerPanel == null) {
        break missingId;
      }
      id = R.id.buttonsBox;
      PSButtonBarView buttonsBox = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBox == null) {
        break missingId;
      }
      return new FragmentPsPreviewBabyBinding((FrameLayout) rootView, mainLayout, fragmentPsPreviewMonitoringTime, fragmentPsPreviewButtonsParent, fragmentPsPreviewButtonsSettings, btnMenu, fragmentPsPreviewBaby, fragmentVideoErrorConnection, fragmentVideoAudioInfobarsLowerPanel, buttonsBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
