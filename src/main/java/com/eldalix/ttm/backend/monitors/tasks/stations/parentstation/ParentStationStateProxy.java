/*
 * Holds the parent station's current monitoring state and sends each change to registered
 * listeners through a main-thread multicaster. Other code writes the fields of `currentState`
 * directly, then calls `updateBatteryStatus` or `notifyStateChanged`, which work out what changed
 * and dispatch callbacks. A new listener first gets the whole current state replayed, and only
 * then is added to the multicaster. The constructor creates the recent-activity processor and
 * starts an update timer, so `release()` must be called to drop the listeners, release the timer
 * and detach the processor.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.tasks.stations.AudioPacketOrBatteryCallback;
import com.eldalix.ttm.backend.common.tasks.stations.MotionState;
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar;

import java.io.Serializable;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class ParentStationStateProxy implements ManualRelease {

    static {
        TMLog.getLogger(ParentStationStateProxy.class, LogLevel.DEFAULT.level);
    }

    /**
     * Marks `lastUpdateTime` and `detectorStateNumber` as not yet set; `publishState` reports an
     * elapsed time of 0 while `lastUpdateTime` still equals it.
     */
    public static final int UNSET = 0;

    public final CurrentState currentState = new CurrentState();
    public final MainThreadMulticastListener<UpdateListener> listeners = new MainThreadMulticastListener<>();
    /** The listeners under the name the session notifies them by. */
    public final MainThreadMulticastListener<UpdateListener> stateListeners = listeners;
    /**
     * Present from construction until `release()` empties it; `publishState` and
     * `getRecentActivityType` both handle the empty case.
     */
    public Optional<RecentActivityProcessor> activityProcessor;
    public final SmartTimer updateTimer = new SmartTimer("timer.proxyUpdate");

    /**
     * A mutable snapshot whose public fields are written in place. It is an inner class, so it
     * reads the enclosing proxy's `activityProcessor`.
     */
    public class CurrentState
    {
        /** Estimated start of the monitoring on this device's clock, set by the session. */
        public long lastUpdateTime = UNSET;

        public double level = 0;
        public StationAvatar avatar = new StationAvatar();
        public VoiceState voiceState = VoiceState.SILENT;
        public MotionState motionState = MotionState.NO_MOTION;
        public MonitorState monitorState = MonitorState.PEACE;
        public MotionDetectorProblem motionDetectorProblem = new MotionDetectorProblem();
        public StationDevice device = new StationDevice();
        /**
         * A null error means there is no error. A null battery status means no status has arrived
         * yet.
         */
        public ParentStationError error = null;
        public BatteryStatus batteryStatus = null;

        public final RecentActivityProcessor.RecentActivityType getRecentActivityType()
        {
            // Once `release()` has emptied the Optional, the result is NONE instead of a call on
            // the processor.
            final RecentActivityProcessor proc = activityProcessor.orElse(null);
            return (proc == null) ? RecentActivityProcessor.RecentActivityType.NONE : activityProcessor.get().getActivityType();
        }

        public final VoiceState getVoiceState()
        {
            return voiceState;
        }

        public final boolean isBatteryLow()
        {
            // Low means level 0 to 10 while not charging. An unknown (null) status or level (-1)
            // never counts as low.
            return (batteryStatus != null) && (batteryStatus.isLow() && batteryStatus.state != PbComm.BatteryStatus.BatteryState.CHARGING);
        }
    }

    public interface UpdateListener
    {
        @ObjectiveCName("onAvatarChanged:")
        void onAvatarChanged(final StationAvatar avatar);

        @ObjectiveCName("onActivity:activityType:")
        void onRecentActivityUpdated(@Nullable final Long deltaTimeMs, @Nonnull final RecentActivityProcessor.RecentActivityType activityType);

        @ObjectiveCName("onElapsedTime:")
        void onElapsedTime(final long ms);

        @ObjectiveCName("onLevelChanged:")
        void onVolumeChanged(final double level);

        @ObjectiveCName("onDeviceChanged:")
        void onStationDeviceChanged(@Nonnull final StationDevice device);

        @ObjectiveCName("onError:")
        void onStateErrorChanged(final ParentStationError error);

        @ObjectiveCName("onBatteryStatus:")
        void onBatteryStatusChanged(@Nonnull final BatteryStatus batteryStatus);

        /** Follows a battery update that crossed into low battery. */
        void onUpdateFinished();

        void onRefresh();

        @ObjectiveCName("onMonitorState:")
        void onMonitorStateChanged(@Nonnull final MonitorState monitorState);

        @ObjectiveCName("onMotionDetectorProblem:")
        void onMotionDetectorProblem(@Nonnull final MotionDetectorProblem problem);
    }

    /**
     * The processor gets a listener that points back at this proxy. The timer gets a task with a
     * 10000 ms setting.
     */
    public ParentStationStateProxy()
    {
        this.activityProcessor = Optional.of(new RecentActivityProcessor(new ParentStationProxyListener(this)));

        this.updateTimer.setTask(new ParentStationRunnable(3, this), 10000L);

        this.updateTimer.start();
    }

    /**
     * The current avatar, monitor state, level, error, battery status, motion problem and device
     * are replayed first, followed by elapsed time and activity through `publishState`. Only then
     * is the listener registered, so it starts from the present state before it receives any
     * dispatches.
     */
    @ObjectiveCName("addUpdateListener:")
    public final void addUpdateListener(final UpdateListener listener)
    {
        final ParentStationStateProxy.CurrentState state = this.currentState;
        listener.onAvatarChanged(state.avatar);
        listener.onMonitorStateChanged(state.monitorState);
        listener.onVolumeChanged(state.level);
        listener.onStateErrorChanged(state.error);
        listener.onBatteryStatusChanged(state.batteryStatus);
        listener.onMotionDetectorProblem(state.motionDetectorProblem);
        listener.onStationDeviceChanged(state.device);
        publishState(listener);
        listeners.addListener(listener);
    }

    /**
     * An immutable, serializable value. The no-argument form means no problem, with
     * `detectorStateNumber` left UNSET.
     */
    public static class MotionDetectorProblem implements Serializable
    {
        public enum MotionDetectorProblemType
        {
            NONE,
            LOW_LIGHT,
            DEVICE_LYING,
            FLASHLIGHT_ACTIVE,
            UNKNOWN,
        }

        @Nonnull public final MotionDetectorProblemType problemType;
        public final int detectorStateNumber;

        public MotionDetectorProblem()
        {
            problemType = MotionDetectorProblemType.NONE;
            detectorStateNumber = UNSET;
        }

        public MotionDetectorProblem(final PbComm.MotionDetectorState.DetectorStateType detectorStateType)
        {
            // The first three detector states report no problem
            switch (detectorStateType.ordinal())
            {
            // The mapping uses the protobuf enum's declaration order, not its wire number.
            // Ordinals 0 to 2 map to NONE, 3 to 5 map to the three problems, and any later ordinal
            // maps to UNKNOWN.
            case 0:
            case 1:
            case 2:
                problemType = MotionDetectorProblemType.NONE;
                break;

            case 3:
                problemType = MotionDetectorProblemType.LOW_LIGHT;
                break;

            case 4:
                problemType = MotionDetectorProblemType.DEVICE_LYING;
                break;

            case 5:
                problemType = MotionDetectorProblemType.FLASHLIGHT_ACTIVE;
                break;

            default:
                problemType = MotionDetectorProblemType.UNKNOWN;
                break;
            }

            // Keeps the wire number, which can differ from the ordinal used for the mapping above.
            detectorStateNumber = detectorStateType.getNumber();
        }
    }

    public final void updateBatteryStatus(final BatteryStatus batteryStatus)
    {
        final ParentStationStateProxy.CurrentState state = this.currentState;
        // Warns only when crossing the threshold. The previous level must be above 10, and the new
        // one 0 to 10 while not charging. For example, 11 to 10 warns, but 10 to 9 does not.
        // The first status ever received never warns.
        final boolean lowBatteryWarningRequired = (state.batteryStatus != null)
            && batteryStatus.isLow()
            && batteryStatus.state != PbComm.BatteryStatus.BatteryState.CHARGING
            && state.batteryStatus.level > 10;

        // The previous status must be read before this overwrite. Otherwise the threshold check
        // would compare the new status with itself.
        state.batteryStatus = batteryStatus;
        // One callback object carries both the new status and the warning flag to every registered
        // listener.
        listeners.dispatch(new AudioPacketOrBatteryCallback(1, batteryStatus, lowBatteryWarningRequired));
    }

    public final void updateMonitorState()
    {
        final ParentStationStateProxy.CurrentState state = this.currentState;
        // NOISY voice always wins. SILENT voice with MOTION_DETECTED gives MOTION. Any other
        // combination gives PEACE. For example, NOISY with motion gives NOISY, and SILENT without
        // motion gives PEACE.
        MonitorState newState = MonitorState.PEACE;

        if (state.getVoiceState()== VoiceState.NOISY)
        {
            newState = MonitorState.NOISY;
        } else if (state.getVoiceState()== VoiceState.SILENT &&
            state.motionState == MotionState.MOTION_DETECTED)
        {
            newState = MonitorState.MOTION;
        }

        // Listeners hear only real transitions, so repeated calls with the same inputs dispatch
        // nothing.
        if (newState != state.monitorState)
        {
            state.monitorState = newState;
            listeners.dispatch(new ParentStationCallbackDispatcher(22, newState));
        }
    }

    /** Voice or motion changed: the monitor state is worked out again. */
    public final void notifyStateChanged()
    {
        updateMonitorState();
    }

    public final void publishState(final UpdateListener listener)
    {
        // The monitoring time: elapsed since the monitoring's start.
        final Long curTimeMs = Long.valueOf(System.currentTimeMillis());
        // For example, with `lastUpdateTime` 1000 and a current time of 61000, the listener
        // receives 60000 ms.
        listener.onElapsedTime((currentState.lastUpdateTime == UNSET) ? 0L : curTimeMs - currentState.lastUpdateTime);
        // Skipped after `release()`, when the Optional is empty.
        activityProcessor.ifPresent(new StateUpdateConsumer(0, listener));
    }

    @Override
    public final void release()
    {
        // The multicaster is released first. The processor then loses its back-reference, and the
        // Optional is emptied last.
        listeners.release();
        updateTimer.release();
        activityProcessor.get().listener = null;
        activityProcessor = Optional.empty();
    }
}
