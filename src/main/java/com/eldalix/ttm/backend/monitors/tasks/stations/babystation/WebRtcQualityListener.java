/*
 * Applies video quality changes to one WebRTC channel by recording the new quality on the channel
 * and submitting a kind 3 channel task to the channel's executor.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcChannelTask;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;

public final class WebRtcQualityListener implements VideoQualityManager.VideoQualityChangeListener {

  public final WebRtcDirectChannel channel;

  public WebRtcQualityListener(WebRtcDirectChannel channel) {
    this.channel = channel;
  }

  @Override
  public void onVideoQualityChanged(WebRtcVideoQuality quality) {
    // A quality equal to the current one submits no task; the field is updated before submitting,
    // so the next call compares against the new value.
    if (!quality.equals(channel.videoQuality)) {
      channel.videoQuality = quality;
      WebRtcChannelTask task = new WebRtcChannelTask(channel, quality, 3);
      channel.executor.submit(task);
    }
  }
}
