/*
 * Caps a suggested WebRTC video quality at the quality reported by the station's camera platform
 * listener, ranking qualities by enum declaration order.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;

public final class BabyStationQualityCheck implements VideoQualityManager.GlobalQualityCheck {

  public final BabyStation station;

  public BabyStationQualityCheck(BabyStation station) {
    this.station = station;
  }

  @Override
  public WebRtcVideoQuality check(WebRtcVideoQuality suggestedQuality) {
    long webRtcSessions = station.getSessions()
        .stream()
        .filter(new BabyToParentSessionHasWebrtc(2))
        .count();

    WebRtcVideoQuality defaultMaxQuality = null;
    WeakMainThreadListener<CameraAndDisplay.CameraPlatformInbound> platformListeners = station.cameraAndDisplay.platformListeners;
    if (platformListeners.hasListener()) {
      defaultMaxQuality = platformListeners.getListener().getVideoQuality();
    }

    // Example: a listener quality with ordinal 1 against a suggestion with ordinal 3 returns the
    // listener's quality; with no listener, or a null quality, the suggestion passes through.
    if (defaultMaxQuality != null && defaultMaxQuality.ordinal() < suggestedQuality.ordinal()) {
      return defaultMaxQuality;
    }
    return suggestedQuality;
  }

}
