/*
 * Keeps a parent station's last known state in a public CurrentState object, alongside a multicast
 * set of UpdateListener callbacks. updateBatteryStatus and updateSessionId first write the new
 * value into state. They then post a task, carrying this proxy and that value, through
 * PlatformThreading, so the field is already current when the task runs. Callers write the other
 * state fields directly. release tears down the listener set.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lambdas.BatteryStatusUpdateTask;
import lambdas.SessionIdUpdateTask;

import pb.PbComm;

public class ParentStationStateProxy implements ManualRelease {

    public static final int DEFAULT_VALUE = 0;

    public final CurrentState state = new CurrentState();
    public final MulticastListener<UpdateListener> listeners = new MulticastListener<>(true);

    static {
        TMLog.getLogger(ParentStationStateProxy.class, LogLevel.info.level);
    }

    /**
     * Callbacks for each kind of state change; ObjectiveCName fixes the selector each method gets
     * when j2objc translates the interface, while onRefresh keeps its default one.
     */
    public interface UpdateListener {
        @ObjectiveCName("onBatteryStatus:")
        void onBatteryStatus(@Nonnull BatteryStatus batteryStatus);

        @ObjectiveCName("onVoiceState:")
        void onVoiceState(VoiceState voiceState);

        @ObjectiveCName("onAvatar:")
        void onAvatar(StationAvatar avatar);

        @ObjectiveCName("onTimestamp:")
        void onTimestamp(long timestamp);

        @ObjectiveCName("onError:")
        void onError(ParentStationError error);

        @ObjectiveCName("onSessionId:")
        void onSessionId(@Nullable Long sessionId);

        @ObjectiveCName("onLastSeen:")
        void onLastSeen(@Nullable Long lastSeen);

        @ObjectiveCName("onLevel:")
        void onLevel(double level);

        void onRefresh();
    }

    /**
     * Mutable snapshot of the station; sessionId, lastSeen, error and batteryStatus stay null
     * until first set, and a null batteryStatus keeps the first battery report from counting as a
     * new low.
     */
    public static class CurrentState {
        public long timestamp = 0L;
        @Nullable
        public Long sessionId = null;
        @Nullable
        public Long lastSeen = null;
        public double level = 0.0d;

        public StationAvatar avatar = StationAvatar.createDefault();
        public VoiceState voiceState = VoiceState.SILENT;

        public ParentStationError error = null;

        public BatteryStatus batteryStatus = null;
    }


    public void updateBatteryStatus(BatteryStatus batteryStatus) {
        // True only on a fresh drop into low battery while not charging: previous status not low,
        // new status low, state other than CHARGING gives true; the next low report gives false
        // because the stored status is then already low.
        boolean justLowBatteryDetected = state.batteryStatus != null &&
                batteryStatus.isLow() &&
                batteryStatus.state != PbComm.BatteryStatus.BatteryState.CHARGING &&
                !state.batteryStatus.isLow();

        state.batteryStatus = batteryStatus;

        PlatformThreading.post(new BatteryStatusUpdateTask(
                this,
                batteryStatus,
                justLowBatteryDetected));
    }

    public void updateSessionId(Long sessionId) {
        state.sessionId = sessionId;
        PlatformThreading.post(new SessionIdUpdateTask(this, sessionId, 1));
    }

    @Override
    public void release() {
        listeners.release();
    }
}
