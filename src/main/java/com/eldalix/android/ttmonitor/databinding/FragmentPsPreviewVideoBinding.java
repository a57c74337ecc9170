package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.platform.platform_classes.video.ZoomableVideoTextureView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSBlinkingDotView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSButtonBarView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSCameraPreviewView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSVideoActivityIndicator;
import com.eldalix.android.ttmonitor.ui.parent_station.views.infobars.PSInfoBarView;
import com.eldalix.android.ttmonitor.ui.parent_station.views.infobars.PSSubInfoBarView;
import com.eldalix.android.ttmonitor.ui.settings.lullaby.views.LullabyIndicatorView;
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout;
import com.eldalix.android.ttmonitor.view.VideoRecordingButton;

/** View binding of R.layout.fragment_ps_preview_video (hand-written like the generated ones; the panel of buttons is buttonsBox, the light slider lightIntensityLayout). */
public final class FragmentPsPreviewVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BoundsConstraintLayout videoParent;

  @NonNull
  public final ImageView backgroundLabel;

  @NonNull
  public final ZoomableVideoTextureView videoRenderer;

  @NonNull
  public final ImageView screenshotImage;

  @NonNull
  public final IncludeVideoSmallOverlayBinding smallOverlay;

  @NonNull
  public final ProgressBar progressCircle;

  @NonNull
  public final ImageButton btnStop;

  @NonNull
  public final PSInfoBarView infobar;

  @NonNull
  public final AppCompatImageButton btnMenu;

  @NonNull
  public final PSBlinkingDotView flashingIcon;

  @NonNull
  public final LullabyIndicatorView lullabyIndicator;

  @NonNull
  public final PSSubInfoBarView subInfobar;

  @NonNull
  public final IncludeVideoPreviewErrorBinding includePreviewError;

  @NonNull
  public final DialogSeekBarBinding lightIntensityPanel;

  @NonNull
  public final PSCameraPreviewView previewView;

  @NonNull
  public final PSVideoActivityIndicator activityIndicator;

  @NonNull
  public final PSButtonBarView buttonBar;

  @NonNull
  public final ImageButton recordButton;

  @NonNull
  public final ImageButton actionMenu;

  @NonNull
  public final VideoRecordingButton videoRecordButton;

  private FragmentPsPreviewVideoBinding(@NonNull FrameLayout rootView, @NonNull BoundsConstraintLayout videoParent, @NonNull ImageView backgroundLabel, @NonNull ZoomableVideoTextureView videoRenderer, @NonNull ImageView screenshotImage, @NonNull IncludeVideoSmallOverlayBinding smallOverlay, @NonNull ProgressBar progressCircle, @NonNull ImageButton btnStop, @NonNull PSInfoBarView infobar, @NonNull AppCompatImageButton btnMenu, @NonNull PSBlinkingDotView flashingIcon, @NonNull LullabyIndicatorView lullabyIndicator, @NonNull PSSubInfoBarView subInfobar, @NonNull IncludeVideoPreviewErrorBinding includePreviewError, @NonNull DialogSeekBarBinding lightIntensityPanel, @NonNull PSCameraPreviewView previewView, @NonNull PSVideoActivityIndicator activityIndicator, @NonNull PSButtonBarView buttonBar, @NonNull ImageButton recordButton, @NonNull ImageButton actionMenu, @NonNull VideoRecordingButton videoRecordButton) {
    this.rootView = rootView;
    this.videoParent = videoParent;
    this.backgroundLabel = backgroundLabel;
    this.videoRenderer = videoRenderer;
    this.screenshotImage = screenshotImage;
    this.smallOverlay = smallOverlay;
    this.progressCircle = progressCircle;
    this.btnStop = btnStop;
    this.infobar = infobar;
    this.btnMenu = btnMenu;
    this.flashingIcon = flashingIcon;
    this.lullabyIndicator = lullabyIndicator;
    this.subInfobar = subInfobar;
    this.includePreviewError = includePreviewError;
    this.lightIntensityPanel = lightIntensityPanel;
    this.previewView = previewView;
    this.activityIndicator = activityIndicator;
    this.buttonBar = buttonBar;
    this.recordButton = recordButton;
    this.actionMenu = actionMenu;
    this.videoRecordButton = videoRecordButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPsPreviewVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPsPreviewVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ps_preview_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPsPreviewVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.videoParent;
      BoundsConstraintLayout videoParent = ViewBindings.findChildViewById(rootView, id);
      if (videoParent == null) {
        break missingId;
      }
      id = R.id.backgroundLabel;
      ImageView backgroundLabel = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLabel == null) {
        break missingId;
      }
      id = R.id.videoRenderer;
      ZoomableVideoTextureView videoRenderer = ViewBindings.findChildViewById(rootView, id);
      if (videoRenderer == null) {
        break missingId;
      }
      id = R.id.screenshotImage;
      ImageView screenshotImage = ViewBindings.findChildViewById(rootView, id);
      if (screenshotImage == null) {
        break missingId;
      }
      id = R.id.smallOverlay;
      View smallOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (smallOverlayView == null) {
        break missingId;
      }
      IncludeVideoSmallOverlayBinding smallOverlay = IncludeVideoSmallOverlayBinding.bind(smallOverlayView);
      id = R.id.progressCircle;
      ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }
      id = R.id.btnStop;
      ImageButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }
      id = R.id.infobar;
      PSInfoBarView infobar = ViewBindings.findChildViewById(rootView, id);
      if (infobar == null) {
        break missingId;
      }
      id = R.id.btnMenu;
      AppCompatImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }
      id = R.id.flashingIcon;
      PSBlinkingDotView flashingIcon = ViewBindings.findChildViewById(rootView, id);
      if (flashingIcon == null) {
        break missingId;
      }
      id = R.id.lullabyIndicator;
      LullabyIndicatorView lullabyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (lullabyIndicator == null) {
        break missingId;
      }
      id = R.id.subInfobar;
      PSSubInfoBarView subInfobar = ViewBindings.findChildViewById(rootView, id);
      if (subInfobar == null) {
        break missingId;
      }
      id = R.id.includePreviewError;
      View includePreviewErrorView = ViewBindings.findChildViewById(rootView, id);
      if (includePreviewErrorView == null) {
        break missingId;
      }
      IncludeVideoPreviewErrorBinding includePreviewError = IncludeVideoPreviewErrorBinding.bind(includePreviewErrorView);
      id = R.id.lightIntensityLayout;
      View lightIntensityPanelView = ViewBindings.findChildViewById(rootView, id);
      if (lightIntensityPanelView == null) {
        break missingId;
      }
      DialogSeekBarBinding lightIntensityPanel = DialogSeekBarBinding.bind(lightIntensityPanelView);
      id = R.id.previewView;
      PSCameraPreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }
      id = R.id.activityIndicator;
      PSVideoActivityIndicator activityIndicator = ViewBindings.findChildViewById(rootView, id);
      if (activityIndicator == null) {
        break missingId;
      }
      id = R.id.buttonsBox;
      PSButtonBarView buttonBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }
      id = R.id.recordButton;
      ImageButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }
      id = R.id.actionMenu;
      ImageButton actionMenu = ViewBindings.findChildViewById(rootView, id);
      if (actionMenu == null) {
        break missingId;
      }
      id = R.id.videoRecordButton;
      VideoRecordingButton videoRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (videoRecordButton == null) {
        break missingId;
      }
      return new FragmentPsPreviewVideoBinding((FrameLayout) rootView, videoParent, backgroundLabel, videoRenderer, screenshotImage, smallOverlay, progressCircle, btnStop, infobar, btnMenu, flashingIcon, lullabyIndicator, subInfobar, includePreviewError, lightIntensityPanel, previewView, activityIndicator, buttonBar, recordButton, actionMenu, videoRecordButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
