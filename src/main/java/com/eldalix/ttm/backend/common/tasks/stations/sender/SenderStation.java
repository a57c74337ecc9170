package com.eldalix.ttm.backend.common.tasks.stations.sender;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetector;
import com.eldalix.ttm.backend.common.platform.AbstractBuildInformation;
import com.eldalix.ttm.backend.common.tasks.battery.Battery;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.VideoProcessor;
import com.eldalix.ttm.backend.common.tasks.stations.AudioMonitor;
import com.eldalix.ttm.backend.common.video.VideoCache;
import com.eldalix.ttm.backend.common.video.VideoEncoder;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * The station that sends (audio, video, state) to the receivers connected to it, one session per
 * receiver. It owns the presence it announces through the XMPP client.
 */
public abstract class SenderStation<T extends SenderToReceiverSession> extends AbstractStation<T> {

    public static final LogLevel logFilter = LogLevel.DEBUG;
    public static final Logger logger = TMLog.getLogger(SenderStation.class, logFilter.level);

    /**
     * The client whose presence the sender station sets; it is the XMPP client of the station
     * created last.
     */
    public static XmppClient presenceManager;

    /**
     * The microphone side: noise level, voice state and the encoded audio sent to the receivers.
     */
    public final AudioMonitor micMonitor = new AudioMonitor();

    /**
     * Motion detection on the camera frames; the platform's frame analyzer does the comparing.
     */
    public final CameraMotionDetector motionDetector;

    public final DeviceTiltDetector tiltDetector = new DeviceTiltDetector();

    public final Battery batteryMonitor = Battery.instance;

    /**
     * The last seconds of frames and audio, handed to a video event that starts later.
     */
    public final VideoCache videoCache = new VideoCache();

    public final VideoEncoder videoEncoder = new VideoEncoder();

    /**
     * Takes each camera frame the platform delivers (set by the station).
     */
    public VideoProcessor micMonitorListener;

    /**
     * Version and build of this app, sent to the receivers.
     */
    public final AbstractBuildInformation buildInfo;

    public SenderStation() {
        super();
        presenceManager = xmppClient;
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        try {
            motionDetector = new CameraMotionDetector(classes.motionDetectorClass.newInstance());
            buildInfo = ((MonitorsPlatformClasses) classes).buildInformationClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        buildInfo.initialize();
    }

    public abstract void onFirstStationConnected();

    public abstract void onAllStationsDisconnected();

    public abstract void refreshSessions();

    @Override
    public void onFirstSessionAdded() {
        onFirstStationConnected();
    }

    @Override
    public void onLastSessionRemoved() {
        onAllStationsDisconnected();
    }

    @Nonnull
    public final ImmutableList<T> getConnectedSessions() {
        return getSessions();
    }

    @Nullable
    public final T getSession(@Nonnull Jid jid) {
        return findSession(jid);
    }

    public final boolean hasConnectedStations() {
        return hasSessions();
    }

    /**
     * Sends the message to every connected station.
     */
    public void sendMessageToAll(AbstractMessage message) {
        forEachSession(session -> {
            if (logFilter.isEnabled()) {
                logger.fine("Sending message " + message);
            }
            session.sendMessage(message);
        });
    }

    /**
     * Sends the message only to the station addressed by jid; a null jid sends it to all.
     */
    public void sendMessage(AbstractMessage message, @Nullable Jid jid) {
        if (jid == null) {
            sendMessageToAll(message);
            return;
        }
        T session = getSession(jid);
        if (session != null) {
            session.sendMessage(message);
        }
    }

    /**
     * Marks every session with the given connection state, then runs the callback.
     */
    public final void disconnectAll(AbstractConnectedSession.ConnectionState state, @Nonnull SimpleCallback callback) {
        forEachSession(session -> session.connectionState = state);
        callback.onDone();
    }
}
