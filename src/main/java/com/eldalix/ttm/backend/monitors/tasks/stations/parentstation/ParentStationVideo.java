/*
 * Receives video on the parent side. It picks a quality by network type, limits viewing time for
 * non-premium accounts, and reacts when the other station stops broadcasting. `startFreemiumTimer`
 * records an absolute deadline and starts `freemiumTimer` with a task bound to this object, and
 * `stopFreemiumTimer` stops the timer and clears the deadline. Premium accounts skip both methods.
 * The recorder and timer are owned here and are released together with the base class.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.network.status.NetworkType;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.SupportedFeatures;
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideo;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

import java.util.Optional;

import javax.annotation.Nonnull;

public class ParentStationVideo extends ReceiverStationVideo<ParentStationVideoListener> {

    public static final int UNSET = 0;

    /**
     * Read once, when the class loads, from remote config, with 5000 ms as the fallback. Being
     * static final, it does not pick up later config changes.
     */
    public static final long FREEMIUM_TIME_MILLIS = CommonApp.getInstance().getRemoteConfig().getConfigMap().getInt("freemium_video_time", 5000);

    public final SmartTimer freemiumTimer = new SmartTimer("videoFreemiumTimer");
    /**
     * Empty while no limit is running; otherwise it is a wall-clock time in milliseconds. For
     * example, a start at 100000 with the default limit gives 105000.
     */
    @Nonnull public Optional<Long> freemiumDeadline = Optional.empty();

    public final ParentStationVideoRecorder recorder;

    public ParentStationVideo(
        final CommunicationProvider comm,
        final WebRtcDirectChannel dataChannel,
        final XmppDevice device,
        final SupportedFeatures supportedFeatures)
    {
        super(comm, dataChannel, device, supportedFeatures);
        this.recorder = new ParentStationVideoRecorder(comm);
    }

    @Override
    public final WebRtcVideoQuality getVideoQuality() {
        VideoSettings videoSettings = ParentStation.settings.videoSettings;
        // Only WIFI uses the wifi quality. Every other network type uses the mobile quality.
        return (AppSession.getInstance().networkStatusMonitor.currentType == NetworkType.WIFI) ? videoSettings.getWifiVideoQuality() : videoSettings.getMobileVideoQuality();
    }

    @Override
    public final void startFreemiumTimer() {
        if (!CloudAccount.isCurrentPremium())
        {
            freemiumDeadline = Optional.of(System.currentTimeMillis() + FREEMIUM_TIME_MILLIS);
            // The timer task is bound to this video object, with a 200 ms setting.
            freemiumTimer.setTask(new ParentStationRunnable(4, this),200);
            freemiumTimer.start();
        }
    }

    @Override
    public final void stopFreemiumTimer() {
        if (!CloudAccount.isCurrentPremium())
        {
            // `stop()` is called only on a running timer, but the deadline is cleared either way.
            if (freemiumTimer.isRunning())
            {
                freemiumTimer.stop();
            }
            freemiumDeadline = Optional.empty();
        }
    }

    /**
     * Called when the other station stops video broadcasting
     */
    @Subscribe
    public void handleStopVideoBroadcastingMessage(CommonMessages.StopVideoBroadcastingMessage event) {
        disableBroadcasting();

        // Notify that video is stopped
        listeners.notifyListeners(ParentStationVideoListener::onVideoStopped);

        AnalyticsEventLogger.getInstance().logEvent("feature_face_stopped_bs");
    }

    @Override
    public final void release()
    {
        // The base class is released first, then the recorder and timer owned here.
        super.release();
        recorder.release();
        freemiumTimer.release();
    }
}
