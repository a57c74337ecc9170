/*
 * Picks the WebRTC video quality from the local network status and the parent station's network
 * type and quality settings. The constructor stores the check and change listeners, reads the
 * current status and the given state, computes an initial quality and then subscribes to network
 * changes. Each status change runs updateQuality again. The chosen quality passes through the
 * GlobalQualityCheck, whose result becomes currentQuality and goes to the change listener. release
 * unsubscribes the same network listener instance.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcVideoQuality;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.core.network.status.NetworkStatusMonitorListener;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public class VideoQualityManager implements ManualRelease {
    public static final PbComm.ParentStationVideoQualitySettings DEFAULT_SETTINGS;
    public static final Logger LOGGER = TMLog.getLogger(VideoQualityManager.class, LogLevel.info.level);

    static {
        // These defaults hold only until the constructor overwrites qualitySettings from the
        // state, and they differ from RemoteParentStationState's defaults.
        DEFAULT_SETTINGS = PbComm.ParentStationVideoQualitySettings.newBuilder()
                .setOnCellular(PbComm.VideoQualityType.LOW)
                .setOnWifi(PbComm.VideoQualityType.MEDIUM)
                .build();
    }

    @Nonnull
    public PbComm.ParentStationVideoQualitySettings qualitySettings = DEFAULT_SETTINGS;
    public MainThreadListener<VideoQualityChangeListener> changeListeners;
    public CurrentThreadListener<GlobalQualityCheck> qualityChecks;

    @Nonnull
    public NetworkStatus networkStatus;
    @Nonnull
    public PbComm.NetworkType networkType = PbComm.NetworkType.CELLULAR;

    public WebRtcVideoQuality currentQuality;

    public final void updateQuality() {
        // Wi-Fi quality is used only when the local status is WIFI_AVAILABLE and the parent also
        // reports WIFI: local Wi-Fi with a CELLULAR parent still uses the onCellular setting.
        boolean isWifi = networkStatus == NetworkStatus.WIFI_AVAILABLE && networkType == PbComm.NetworkType.WIFI;
        PbComm.NetworkType effectiveNetworkType = isWifi ? PbComm.NetworkType.WIFI : PbComm.NetworkType.CELLULAR;
        WebRtcVideoQuality quality = effectiveNetworkType == PbComm.NetworkType.WIFI ?
                WebRtcVideoQuality.fromProto(qualitySettings.getOnWifi()) :
                WebRtcVideoQuality.fromProto(qualitySettings.getOnCellular());

        qualityChecks.notifyListener(check -> {
            // currentQuality holds the value returned by the check, which may differ from the
            // requested quality, and listeners receive that value.
            currentQuality = check.checkQuality(quality);
            changeListeners.notifyListener(l -> l.onQualityChanged(currentQuality), false);
        }, false);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    public NetworkStatusMonitorListener networkListener = new NetworkStatusMonitorListener() {
        @Override
        public void onNetworkStatusChanged(NetworkStatus status) {
            networkStatus = status;

            updateQuality();
        }
    };

    public VideoQualityManager(GlobalQualityCheck check, VideoQualityChangeListener changeListener, PbComm.ParentStationState state) {
        AbstractNetworkStatusMonitor networkStatusMonitor = AppSession.getInstance().networkStatusMonitor;
        changeListeners = new MainThreadListener<>();
        qualityChecks = new CurrentThreadListener<>();

        // while notifying, the new listener is kept aside until dispatch ends
        if (changeListeners.notifying) {
            changeListeners.pendingListener = changeListener;
        } else {
            changeListeners.listener = changeListener;
        }
        if (qualityChecks.notifying) {
            qualityChecks.pendingListener = check;
        } else {
            qualityChecks.listener = check;
        }

        // The status and settings are read before the first updateQuality call, so it uses the
        // real status and the state's settings rather than the field defaults.
        networkStatus = networkStatusMonitor.status;
        networkType = state.getNetworkType();
        qualitySettings = state.getVideoQualitySettings();
        updateQuality();

        // The listener is registered only after the initial quality is computed, so the first
        // result comes from the constructor itself.
        AppSession.getInstance().networkStatusMonitor.listeners.addListener(networkListener);
    }

    @Override
    public void release() {
        changeListeners.release();
        qualityChecks.release();

        // Removing the same listener instance that was added stops further updateQuality calls
        // from network changes.
        AppSession.getInstance().networkStatusMonitor.listeners.removeListener(networkListener);
    }

    public interface GlobalQualityCheck {
        WebRtcVideoQuality checkQuality(WebRtcVideoQuality requestedQuality);
    }

    public interface VideoQualityChangeListener {
        void onQualityChanged(WebRtcVideoQuality newQuality);
    }
}
