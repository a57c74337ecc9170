package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.platform.platform_classes.video.VideoTextureView;
import com.eldalix.android.ttmonitor.ui.baby_station.BSBottomBarView;
import com.eldalix.android.ttmonitor.ui.settings.lullaby.views.LullabyIndicatorView;
import com.eldalix.android.ttmonitor.view.AvatarImageView;
import com.eldalix.android.ttmonitor.view.SeeMeVideoView;
import com.eldalix.android.ttmonitor.view.VolumeWarningPopup;

/** View binding of fragment_baby_station (as the build's binding generator writes it). */
public final class FragmentBabyStationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final AvatarImageView avatarImg;

  @NonNull
  public final TextView avatarName;

  @NonNull
  public final ImageView avatarSpinnerIcon;

  @NonNull
  public final LinearLayout avatarSpinnerLayout;

  @NonNull
  public final ProgressBar beforeFullscreenLoader;

  @NonNull
  public final BSBottomBarView bottomBar;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnMenuMonitoring;

  @NonNull
  public final Button btnMenuWaiting;

  @NonNull
  public final Button btnMotionDetection;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final Button btnSwitchCamera;

  @NonNull
  public final Button btnZoomLevel;

  @NonNull
  public final TextView cameraNotAvailableLabel;

  @NonNull
  public final VideoTextureView cameraTextureView;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final LullabyIndicatorView lullabyIndicator;

  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final ImageView motionDetectionImage;

  @NonNull
  public final ImageView motionDetectionWarningImage;

  @NonNull
  public final ImageView screenshotBackground;

  @NonNull
  public final SeeMeVideoView seeMeVideo;

  @NonNull
  public final ProgressBar stopProgressBar;

  @NonNull
  public final ProgressBar switchCameraProgressBar;

  @NonNull
  public final VolumeWarningPopup volumeWarning;

  @NonNull
  public final TextView webRtcInfo;

  @NonNull
  public final TextView zoomLevelLabel;

  @NonNull
  public final ProgressBar zoomProgressBar;

  private FragmentBabyStationBinding(@NonNull FrameLayout rootView, @NonNull Button actionButton, @NonNull AvatarImageView avatarImg, @NonNull TextView avatarName, @NonNull ImageView avatarSpinnerIcon, @NonNull LinearLayout avatarSpinnerLayout, @NonNull ProgressBar beforeFullscreenLoader, @NonNull BSBottomBarView bottomBar, @NonNull Button btnBack, @NonNull Button btnMenuMonitoring, @NonNull Button btnMenuWaiting, @NonNull Button btnMotionDetection, @NonNull Button btnStop, @NonNull Button btnSwitchCamera, @NonNull Button btnZoomLevel, @NonNull TextView cameraNotAvailableLabel, @NonNull VideoTextureView cameraTextureView, @NonNull ImageView imagePreview, @NonNull LullabyIndicatorView lullabyIndicator, @NonNull FrameLayout mainLayout, @NonNull ImageView motionDetectionImage, @NonNull ImageView motionDetectionWarningImage, @NonNull ImageView screenshotBackground, @NonNull SeeMeVideoView seeMeVideo, @NonNull ProgressBar stopProgressBar, @NonNull ProgressBar switchCameraProgressBar, @NonNull VolumeWarningPopup volumeWarning, @NonNull TextView webRtcInfo, @NonNull TextView zoomLevelLabel, @NonNull ProgressBar zoomProgressBar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.avatarImg = avatarImg;
    this.avatarName = avatarName;
    this.avatarSpinnerIcon = avatarSpinnerIcon;
    this.avatarSpinnerLayout = avatarSpinnerLayout;
    this.beforeFullscreenLoader = beforeFullscreenLoader;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnMenuMonitoring = btnMenuMonitoring;
    this.btnMenuWaiting = btnMenuWaiting;
    this.btnMotionDetection = btnMotionDetection;
    this.btnStop = btnStop;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnZoomLevel = btnZoomLevel;
    this.cameraNotAvailableLabel = cameraNotAvailableLabel;
    this.cameraTextureView = cameraTextureView;
    this.imagePreview = imagePreview;
    this.lullabyIndicator = lullabyIndicator;
    this.mainLayout = mainLayout;
    this.motionDetectionImage = motionDetectionImage;
    this.motionDetectionWarningImage = motionDetectionWarningImage;
    this.screenshotBackground = screenshotBackground;
    this.seeMeVideo = seeMeVideo;
    this.stopProgressBar = stopProgressBar;
    this.switchCameraProgressBar = switchCameraProgressBar;
    this.volumeWarning = volumeWarning;
    this.webRtcInfo = webRtcInfo;
    this.zoomLevelLabel = zoomLevelLabel;
    this.zoomProgressBar = zoomProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBabyStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBabyStationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_baby_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBabyStationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = R.id.avatarImg;
      AvatarImageView avatarImg = ViewBindings.findChildViewById(rootView, id);
      if (avatarImg == null) {
        break missingId;
      }
      id = R.id.avatarName;
      TextView avatarName = ViewBindings.findChildViewById(rootView, id);
      if (avatarName == null) {
        break missingId;
      }
      id = R.id.avatarSpinnerIcon;
      ImageView avatarSpinnerIcon = ViewBindings.findChildViewById(rootView, id);
      if (avatarSpinnerIcon == null) {
        break missingId;
      }
      id = R.id.avatarSpinnerLayout;
      LinearLayout avatarSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarSpinnerLayout == null) {
        break missingId;
      }
      id = R.id.beforeFullscreenLoader;
      ProgressBar beforeFullscreenLoader = ViewBindings.findChildViewById(rootView, id);
      if (beforeFullscreenLoader == null) {
        break missingId;
      }
      id = R.id.bottomBar;
      BSBottomBarView bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }
      id = R.id.btnMenuMonitoring;
      Button btnMenuMonitoring = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuMonitoring == null) {
        break missingId;
      }
      id = R.id.btnMenuWaiting;
      Button btnMenuWaiting = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuWaiting == null) {
        break missingId;
      }
      id = R.id.btnMotionDetection;
      Button btnMotionDetection = ViewBindings.findChildViewById(rootView, id);
      if (btnMotionDetection == null) {
        break missingId;
      }
      id = R.id.btnStop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }
      id = R.id.btnSwitchCamera;
      Button btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }
      id = R.id.btnZoomLevel;
      Button btnZoomLevel = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomLevel == null) {
        break missingId;
      }
      id = R.id.cameraNotAvailableLabel;
      TextView cameraNotAvailableLabel = ViewBindings.findChildViewById(rootView, id);
      if (cameraNotAvailableLabel == null) {
        break missingId;
      }
      id = R.id.cameraTextureView;
      VideoTextureView cameraTextureView = ViewBindings.findChildViewById(rootView, id);
      if (cameraTextureView == null) {
        break missingId;
      }
      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }
      id = R.id.lullabyIndicator;
      LullabyIndicatorView lullabyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (lullabyIndicator == null) {
        break missingId;
      }
      FrameLayout mainLayout = (FrameLayout) rootView;
      id = R.id.motionDetectionImage;
      ImageView motionDetectionImage = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionImage == null) {
        break missingId;
      }
      id = R.id.motionDetectionWarningImage;
      ImageView motionDetectionWarningImage = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionWarningImage == null) {
        break missingId;
      }
      id = R.id.screenshotBackground;
      ImageView screenshotBackground = ViewBindings.findChildViewById(rootView, id);
      if (screenshotBackground == null) {
        break missingId;
      }
      id = R.id.seeMeVideo;
      SeeMeVideoView seeMeVideo = ViewBindings.findChildViewById(rootView, id);
      if (seeMeVideo == null) {
        break missingId;
      }
      id = R.id.stopProgressBar;
      ProgressBar stopProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stopProgressBar == null) {
        break missingId;
      }
      id = R.id.switchCameraProgressBar;
      ProgressBar switchCameraProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraProgressBar == null) {
        break missingId;
      }
      id = R.id.volumeWarning;
      VolumeWarningPopup volumeWarning = ViewBindings.findChildViewById(rootView, id);
      if (volumeWarning == null) {
        break missingId;
      }
      id = R.id.webRtcInfo;
      TextView webRtcInfo = ViewBindings.findChildViewById(rootView, id);
      if (webRtcInfo == null) {
        break missingId;
      }
      id = R.id.zoomLevelLabel;
      TextView zoomLevelLabel = ViewBindings.findChildViewById(rootView, id);
      if (zoomLevelLabel == null) {
        break missingId;
      }
      id = R.id.zoomProgressBar;
      ProgressBar zoomProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (zoomProgressBar == null) {
        break missingId;
      }
      return new FragmentBabyStationBinding((FrameLayout) rootView, actionButton, avatarImg, avatarName, avatarSpinnerIcon, avatarSpinnerLayout, beforeFullscreenLoader, bottomBar, btnBack, btnMenuMonitoring, btnMenuWaiting, btnMotionDetection, btnStop, btnSwitchCamera, btnZoomLevel, cameraNotAvailableLabel, cameraTextureView, imagePreview, lullabyIndicator, mainLayout, motionDetectionImage, motionDetectionWarningImage, screenshotBackground, seeMeVideo, stopProgressBar, switchCameraProgressBar, volumeWarning, webRtcInfo, zoomLevelLabel, zoomProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
