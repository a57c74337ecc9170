/*
 * Chooses the WebRTC video quality from the device's current network and the quality settings the
 * parent station sent. The constructor registers a quality listener and a quality check, copies
 * the parent's network type and settings, and computes the quality once. Only after that does it
 * subscribe a network listener to the app's network monitor. updateQuality picks the Wi-Fi or
 * cellular entry of the settings and passes the result to the registered quality checks, and
 * release undoes the registrations.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkType;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public class VideoQualityManager implements ManualRelease {

  public static final Logger LOGGER =
      TMLog.getLogger(VideoQualityManager.class, LogLevel.DEFAULT.level);

  public static final PbComm.VideoQualitySettings DEFAULT_SETTINGS =
      PbComm.VideoQualitySettings.newBuilder()
          .setOnCellular(PbComm.VideoQualityType.LOW)
          .setOnWifi(PbComm.VideoQualityType.MEDIUM)
          .build();

  public final MainThreadListener<VideoQualityChangeListener> qualityListeners;
  public final CurrentThreadListener<GlobalQualityCheck> qualityChecks;

  public WebRtcVideoQuality currentQuality;
  public VideoQualityNetworkListener networkListener;

  @Nonnull public NetworkType currentNetworkType;

  /**
   * Holds the network type the parent reported; the constructor overwrites this initial value, as
   * it does settings.
   */
  @Nonnull public PbComm.NetworkType networkType = PbComm.NetworkType.CELLULAR;

  @Nonnull public PbComm.VideoQualitySettings settings = DEFAULT_SETTINGS;

  public VideoQualityManager(
      BabyStationQualityCheck qualityCheckListener,
      WebRtcQualityListener qualityListener,
      PbComm.ParentStationState parentState) {

    final AbstractNetworkStatusMonitor networkStatusMonitor =
        AppSession.getInstance().networkStatusMonitor;

    this.qualityListeners = new MainThreadListener<>();
    this.qualityChecks = new CurrentThreadListener<>();
    this.networkListener = new VideoQualityNetworkListener(this);

    qualityListeners.setListener(qualityListener);
    qualityChecks.add(qualityCheckListener);
    currentNetworkType = networkStatusMonitor.currentType;
    networkType = parentState.getNetworkType();
    settings = parentState.getVideoQualitySettings();

    // The quality is computed before subscribing, so the first value comes from the constructor's
    // inputs and not from a network change.
    updateQuality();
    AppSession.getInstance().networkStatusMonitor.listeners.add(networkListener);
  }

  public final void updateQuality() {
    final boolean isWiFiActive = currentNetworkType == NetworkType.WIFI;
    // Wi-Fi quality is used only when both sides are on Wi-Fi. A device on Wi-Fi with the parent
    // on cellular, or a device on cellular with the parent on Wi-Fi, both take the cellular entry.
    final boolean useWiFiMode = isWiFiActive && networkType == PbComm.NetworkType.WIFI;
    final PbComm.NetworkType newMode =
        useWiFiMode ? PbComm.NetworkType.WIFI : PbComm.NetworkType.CELLULAR;

    final PbComm.VideoQualitySettings currentSettings = settings;
    WebRtcVideoQuality desiredQuality;
    if (newMode == PbComm.NetworkType.WIFI) {
      desiredQuality = WebRtcVideoQuality.fromProto(currentSettings.getOnWifi());
    } else {
      desiredQuality = WebRtcVideoQuality.fromProto(currentSettings.getOnCellular());
    }

    // Each quality check receives a StationActionCallback of kind 4, built from this manager and
    // the chosen quality.
    qualityChecks.notifyListeners(new StationActionCallback(this, 4, desiredQuality));
  }

  @Override
  public final void release() {
    this.qualityListeners.release();
    // The check the constructor added goes with the manager, as a set listener would.
    this.qualityChecks.listeners.clear();
    this.qualityChecks.release();

    final AbstractNetworkStatusMonitor networkStatusMonitor =
        AppSession.getInstance().networkStatusMonitor;
    // Removing the listener stops network changes from reaching this manager after release.
    networkStatusMonitor.listeners.remove(networkListener);

    networkListener = null;
  }

  public interface GlobalQualityCheck {

    WebRtcVideoQuality check(WebRtcVideoQuality videoQuality);
  }

  public interface VideoQualityChangeListener {
    void onVideoQualityChanged(WebRtcVideoQuality newQuality);
  }
}
