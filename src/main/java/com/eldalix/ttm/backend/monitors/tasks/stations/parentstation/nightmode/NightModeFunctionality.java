/*
 * Runs night mode for a parent station. start sends a start-activity-log RPC, and only when it
 * succeeds does it mark the mode active, seed the latest events, start their refresh timer and
 * subscribe to the state proxy, XMPP reconnects and the event bus. stop undoes these locally and
 * then sends a stop RPC. Monitor state changes drive the delayed audio: PEACE schedules a mute,
 * and NOISY while muted starts a countdown. Event, state, battery and error changes are forwarded
 * to Listener objects through a WeakMainThreadListener. release must be the last call.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.utils.ArrayDiff;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.MuteForDelayedPlaybackSettable;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationAudioDataOutput;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxyNightMode;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Night mode functionality of the parent station.
 *
 * 1. Manages muting monitoring audio for delayed playback
 * 2. Manages periodic updates of events
 */
public class NightModeFunctionality implements ManualRelease {
    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger LOGGER = TMLog.getLogger(NightModeFunctionality.class, LOG_LEVEL.level);

    /**
     * Choices for the delayedAudioSeconds setting. A stored 0 turns delayed audio off, since every
     * check here needs a value above zero.
     */
    public static final int[] DELAY_OPTIONS_SECONDS = { 0, 3, 5, 10 };
    public static final int DEFAULT_LIMIT = 15;

    public interface Listener {
        /**
         * Fired when night mode has started
         */
        void onStarted();

        /**
         * Fired when night mode is canceled
         */
        void onCanceled();

        /**
         * When there is a change in the audio delay timer
         *
         * @param countDown int
         */
        void onCountdown(int countDown);

        /**
         * When the list of important events is updated
         *
         * @param events List<NightModeEventModel>
         */
        void onEventsUpdated(List<NightModeEventModel> events);

        /**
         * When the monitoring state is updated
         *
         * @param state MonitorState
         */
        void onMonitorStateUpdated(@Nonnull MonitorState state);

        /**
         * When the battery status is updated
         *
         * @param level BatteryStatus
         */
        void onBatteryStatusUpdated(@Nonnull BatteryStatus level);

        /**
         * When the error of connected parent station is updated
         *
         */
        void onErrorUpdated(ParentStationError error);
    }

    @Weak public final CommunicationProvider communicationProvider;
    @Weak public final ParentStationStateProxy stateProxy;

    /**
     * Adapter that forwards state proxy updates to stateProxyListener. It is subscribed to
     * stateProxy only while night mode is active.
     */
    public final ParentStationStateProxyNightMode nightModeStateProxy;

    public final WeakMainThreadListener<Listener> listeners = new WeakMainThreadListener<>();

    /**
     * Becomes true only when the start RPC succeeds, not when start is called. stop and release
     * both depend on it.
     */
    public volatile boolean active = false;

    public final NightModeLatestEvents latestEvents;
    public final NightModeDelayedAudio delayedAudio;

    /**
     * The audio output passed to the constructor, which does the actual muting.
     */
    public final MuteForDelayedPlaybackSettable muteForDelayedPlayback;
    
    /**
     * These listener fields are not final because release sets them to null.
     */
    public ActivityLogRefreshListener xmppConnectionListener = new ActivityLogRefreshListener(this);

    public NightModeLatestEvents.Listener latestEventsListener = new NightModeLatestEvents.Listener() {
        @Override
        public void onEventsUpdated(List<NightModeEventModel> all,
                                    ImmutableList<NightModeEventModel> added,
                                    ImmutableList<NightModeEventModel> removed) {
            // The string concatenation runs only when logging is enabled.
            if (LOG_LEVEL.isEnabled()) LOGGER.info("eventsUpdated: all=" + all + ", added=" + added + ", removed=" + removed);
            listeners.notifyListeners(new EventsUpdatedCallback(all, added, removed));
        }
    };

    public NightModeDelayedAudio.Listener delayedAudioListener = new NightModeDelayedAudio.Listener() {

        @Override
        public void onMuteChanged(boolean muted) {
            // The mute state goes straight to the audio output without notifying UI listeners.
            muteForDelayedPlayback.setMuteForDelayedPlayback(muted);
        }

        @Override
        public void onVolumeChanged(int volume) {
            // The delayed-audio value is forwarded as the countdown. For example, -1 clears it on
            // PEACE, and a delay of 5 starts it at 5 on NOISY.
            listeners.notifyListeners(new CountdownCallback(volume));
        }
    };
    
    public ParentStationStateProxyNightMode.Listener stateProxyListener = new ParentStationStateProxyNightMode.Listener() {
        @Override
        public void onMonitorState(@Nonnull MonitorState state) {
            // UI listeners hear the new state before any delayed-audio handling.
            listeners.notifyListeners(new NightModeCallback(0, state));
            NightModeDelayedAudio audio = delayedAudio;
            if (state == MonitorState.PEACE) {
                // On PEACE the countdown is cleared and its timer stopped. A mute is then
                // scheduled after MUTE_DELAY_MILLIS, but only if the delay setting is above zero.
                audio.lastVolume = -1;
                audio.listener.onVolumeChanged(-1);
                audio.timer.stopIfRunning();

                boolean isDelayedAudioEnabled = NightModeDelayedAudio.userDefaults.getInt(5, "delayedAudioSeconds") > 0;

                if (isDelayedAudioEnabled) {
                    audio.muteTask.schedule(NightModeDelayedAudio.MUTE_DELAY_MILLIS,
                            new NightModeAction(audio, 0));
                }
            } else if (state == MonitorState.NOISY) {
                // Cancelling first keeps a pending PEACE mute from firing during noise.
                audio.muteTask.cancel();

                UserDefaults userDefaults = NightModeDelayedAudio.userDefaults;
                boolean isDelayedAudioEnabled = userDefaults.getInt(5, "delayedAudioSeconds") > 0;

                // With delayed audio disabled, nothing else happens on NOISY.
                if (!isDelayedAudioEnabled) return;
                // Only a muted output starts the countdown. If it is not muted, no countdown is
                // needed.
                if (audio.muted) {
                    audio.lastVolume = userDefaults.getInt(5, "delayedAudioSeconds");
                    audio.listener.onVolumeChanged(audio.lastVolume);
                    audio.timer.start();
                }
            }
        }

        @Override
        public void onBatteryStatus(@Nonnull BatteryStatus level) {
            listeners.notifyListeners(new NightModeCallback(2, level));
        }

        @Override
        public void onError(ParentStationError error) {
            listeners.notifyListeners(new NightModeCallback(1, error));
        }
    };

    /**
     * The anonymous listener fields are initialized before this body runs, so they are non-null
     * when they are passed below.
     */
    public NightModeFunctionality(CommunicationProvider communicationProvider,
                                  long monitorId,
                                  ParentStationStateProxy stateProxy,
                                  ParentStationAudioDataOutput audioDataOutput) {
        this.communicationProvider = communicationProvider;
        this.stateProxy = stateProxy;
        this.muteForDelayedPlayback = audioDataOutput;

        // The latest-events constructor schedules its refresh timer, but the timer is started only
        // by start.
        this.latestEvents = new NightModeLatestEvents(monitorId);
        this.latestEvents.listeners.addListener(latestEventsListener);
        this.delayedAudio = new NightModeDelayedAudio(delayedAudioListener);
        this.nightModeStateProxy = new ParentStationStateProxyNightMode(stateProxyListener);
    }


    /**
     * Named Exception, so inside this class a plain Exception refers to this type rather than
     * java.lang.Exception.
     */
    public static class Exception extends java.lang.Exception {
        public Exception() {
            super("Cannot start AL");
        }
    }

    public final void start() {
        // Throws IllegalStateException if night mode is already active.
        Preconditions.checkState(!active);

        if (LOG_LEVEL.isEnabled()) LOGGER.fine("Starting night mode...");

        MonitorsRpcRequests.StartActivityLogRpcRequest request = new MonitorsRpcRequests.StartActivityLogRpcRequest();
                request.setCallback(new IRpcRequestCallback<MonitorsRpcResponses.ActivityLogRpcResponse>() {
                    @Override
                    public void onResponse(MonitorsRpcResponses.ActivityLogRpcResponse response) {
                        if (LOG_LEVEL.isEnabled()) LOGGER.fine("Night mode started.");

                        // Mute right away when the baby is calm and delayed audio is enabled
                        if (stateProxy.currentState.monitorState == MonitorState.PEACE
                                && NightModeDelayedAudio.userDefaults.getInt(5, "delayedAudioSeconds") > 0) {
                            delayedAudio.muted = true;
                            delayedAudio.listener.onMuteChanged(true);
                        }
                        // active is set before listeners hear the start result, so they see the
                        // mode as active.
                        active = true;

                        listeners.notifyListeners(new StartResultCallback(1));

                        // The start time must be set before processing the response, so events
                        // that ended before now are dropped. Clearing events makes every kept
                        // event count as added.
                        latestEvents.startTimeMillis = System.currentTimeMillis();
                        latestEvents.events = ImmutableList.of();
                        latestEvents.processActivityLogResponse(response);
                        latestEvents.refreshTimer.start();

                        stateProxy.addUpdateListener(nightModeStateProxy);

                        // Each XMPP reconnect from now on triggers an activity log refresh through
                        // ActivityLogRefreshListener.
                        XmppConnection connectedXmppClient = AppSession.getInstance().xmppClient.xmppConnection;
                        connectedXmppClient.connectListeners.addListener(xmppConnectionListener);

                        // From here processActivityLogUpdate receives ActivityLogUpdateMessage
                        // posts.
                        communicationProvider.getEventBus().register(NightModeFunctionality.this);
                    }

                    @Override
                    public void onError(RpcException error) {
                        // active stays false and nothing was subscribed, so start can be called
                        // again.
                        listeners.notifyListeners(new StartResultCallback(0));
                    }
                });
        this.communicationProvider.sendRpcRequest(request);
    }

    public final void stop() {
        // Throws IllegalStateException if night mode is not active.
        Preconditions.checkState(active);

        // Local state is torn down first, without waiting for the stop RPC.
        this.active = false;
        this.latestEvents.refreshTimer.stop();
        this.stateProxy.listeners.removeListener(nightModeStateProxy);

        XmppConnection connectedXmppClient = AppSession.getInstance().xmppClient.xmppConnection;
        connectedXmppClient.connectListeners.removeListener(xmppConnectionListener);

        this.communicationProvider.getEventBus().unregister(this);
        // Cancels any pending mute and countdown, then unmutes the output directly.
        this.delayedAudio.muteTask.cancel();
        this.delayedAudio.timer.stopIfRunning();
        this.delayedAudio.muted = false;
        this.muteForDelayedPlayback.setMuteForDelayedPlayback(false);

        MonitorsRpcRequests.StopActivityLogRpcRequest request = new MonitorsRpcRequests.StopActivityLogRpcRequest();
                request.setCallback(new IRpcRequestCallback<CommonRpcResponses.EmptyRpcResponse>() {
                    @Override
                    public void onResponse(CommonRpcResponses.EmptyRpcResponse response) {
                    }

                    @Override
                    public void onError(RpcException error) {
                        // A failed stop RPC is only logged, since the local state is already
                        // stopped.
                        LOGGER.warning("RPC to stopAL in NightMode failed " + error);
                    }
                });
        this.communicationProvider.sendRpcRequest(request);
    }

    /**
     * The Guava EventBus calls this only between a successful start and stop, while the object is
     * registered.
     */
    @Subscribe
    public void processActivityLogUpdate(MonitorsMessages.ActivityLogUpdateMessage message) {
        NightModeLatestEvents events = latestEvents;
        if (NightModeLatestEvents.LOG_LEVEL.isEnabled()) {
            NightModeLatestEvents.LOGGER.fine("ActivityLogUpdateMessage: " + message);
        }

        // Only a new motion event or an updated awake event changes the latest events
        NightModeEventModel model;
        if (NightModeEventModel.Type.fromEventType(message.getEventToCreate().getEventType()) == NightModeEventModel.Type.MOTION) {
            model = events.eventFactory.create(message.getEventToCreate(), NightModeEventModel.Freshness.NEW);
        } else if (message.getEventToUpdate() != null
                && NightModeEventModel.Type.fromEventType(message.getEventToUpdate().getEventType()) == NightModeEventModel.Type.AWAKE) {
            model = events.eventFactory.create(message.getEventToUpdate(), NightModeEventModel.Freshness.NEW);
        } else {
            model = null;
        }
        if (model == null) {
            return;
        }

        // Holds the list as it is before aging, so current is the same events in the same order.
        ArrayDiff diff = new ArrayDiff<>(events.events);
        // Age the events that are already shown
        for (NightModeEventModel existing : events.events) {
            // The models are changed in place: NEW becomes RECENT, RECENT becomes OLD, and OLD
            // stays OLD. This happens even when the new model turns out to be already present.
            if (existing.getFreshness() == NightModeEventModel.Freshness.NEW) {
                existing.freshness = NightModeEventModel.Freshness.RECENT;
            } else if (existing.getFreshness() == NightModeEventModel.Freshness.RECENT) {
                existing.freshness = NightModeEventModel.Freshness.OLD;
            }
        }

        List<NightModeEventModel> removed = new ArrayList<>();
        List<NightModeEventModel> added = new ArrayList<>();
        List<NightModeEventModel> current = diff.items;
        List<NightModeEventModel> updated = new ArrayList<>(current);
        ArrayDiff.Result result;
        // contains uses NightModeEventModel equality. A duplicate gives empty added and removed
        // lists, so no one is notified.
        if (current.contains(model)) {
            result = new ArrayDiff.Result(current, added, removed);
        } else {
            // Newest event goes first, at most three are kept
            updated.add(0, model);
            added.add(model);
            // Example: with [a, b, c] and a new d, the list becomes [d, a, b, c], then c is
            // removed, leaving [d, a, b].
            if (updated.size() > 3) {
                removed.add(updated.remove(updated.size() - 1));
            }
            result = new ArrayDiff.Result(updated, added, removed);
        }

        if (NightModeLatestEvents.LOG_LEVEL.isEnabled()) {
            NightModeLatestEvents.LOGGER.fine("Update result: " + result);
        }

        // The list is replaced and listeners are notified only when something changed.
        if (result.added.size() != 0 || result.removed.size() != 0) {
            events.events = result.all;
            events.listeners.notifyListeners(new EventsDiffCallback(result, 0));
        }
    }

    @Override
    public final void release() {
        // Stopping first sends the stop RPC and unsubscribes everything while the listeners still
        // exist.
        if (active) {
            stop();
        }
        // Unmutes even when night mode was never active.
        muteForDelayedPlayback.setMuteForDelayedPlayback(false);
        listeners.release();
        delayedAudio.release();
        latestEvents.listeners.removeListener(latestEventsListener);
        latestEvents.release();
        // Cuts the state proxy adapter off from stateProxyListener, so later updates reach no one.
        nightModeStateProxy.listener = null;
        
        xmppConnectionListener = null;
        delayedAudioListener = null;
        latestEventsListener = null;
        stateProxyListener = null;
    }
}
