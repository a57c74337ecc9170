/*
 * Moves the parent station into and out of offline mode through a serial queue of change tasks,
 * each tagged with the change it makes. goOffline() notifies listeners at once, then queues a
 * soft-offline step that enables platform audio. When that step runs, it either queues hard
 * offline directly or, while the app session is connected, hands hard offline to a suspend
 * listener. goOnline() disables platform audio and queues steps chosen from the queue's current
 * change. Listeners receive each step's future inside an OfflineModeListenerCall.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.BackgroundOrNetworkWillSuspendNotifier;
import com.eldalix.ttm.backend.common.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import actions.OfflineModeListenerCall;
import actions.OfflineModeStartCall;

public class ParentStationOfflineModeManager implements ManualRelease {

    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ParentStationOfflineModeManager.class, LOG_LEVEL.level);

    /**
     * Its inProgressChange is the shared state that isOffline() and goOnline() read.
     */
    public final OfflineModeSerialOperationQueue operationQueue = new OfflineModeSerialOperationQueue();
    public final MainThreadListener<OfflineModeListener> listeners = new MainThreadListener<>();
    public final WeakMainThreadListener<ReconnectAfterOfflineListener> reconnectListeners = new WeakMainThreadListener<>();
    public final BackgroundOrNetworkWillSuspendNotifier suspendNotifier = new BackgroundOrNetworkWillSuspendNotifier("offlineMode");

    public boolean isOffline() {
        // The last requested change is the state the station is in or moving to
        final OfflineModeSerialOperationQueue.InProgressChange change = operationQueue.inProgressChange;
        // Throws NullPointerException when the queue has no change recorded. Both offline changes
        // count as offline, and anything else as online.
        Objects.requireNonNull(change);
        return change == OfflineModeSerialOperationQueue.InProgressChange.GO_SOFT_OFFLINE
                || change == OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE;
    }

    public void goOffline() {

        if (LOG_LEVEL.isVerbose()) LOGGER.fine("Starting offline mode");
        // Sent before the soft-offline task is queued.
        listeners.notifyListeners(OfflineModeStartCall.INSTANCE, false);

        OfflineModeChangeTask offlineModeChangeTask = new OfflineModeChangeTask(OfflineModeSerialOperationQueue.InProgressChange.GO_SOFT_OFFLINE) {
            @Override
            public void execute(final SettableFuture operation) {
                // Platform audio is turned on when the soft step runs, not when goOffline() is
                // called; goOnline() turns it off immediately.
                AudioManager.getInstance().setPlatformEnabled(true);

                if (LOG_LEVEL.isVerbose()) LOGGER.fine("startSoftOffline task - " + listeners);
                listeners.notifyListeners(new OfflineModeListenerCall(operation, 0), false);

                // Built inside the soft step, so hard offline can only follow a soft-offline step
                // that has run.
                final OfflineModeChangeTask hardOfflineTask = new OfflineModeChangeTask(OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE) {
                    @Override
                    public void execute(final SettableFuture operation) {
                        listeners.notifyListeners(new OfflineModeListenerCall(operation, 1), false);
                        if (LOG_LEVEL.isVerbose()) LOGGER.fine("Hard offline mode active [xmpp is down]");
                    }
                };

                // The branch is decided when the soft step runs, not when goOffline() is called.
                // When not connected, the hard step is queued straight away.
                if (AppSession.getInstance().isConnected()) {
                    // Go hard offline only once the app is about to be suspended
                    final BackgroundWillSuspendNotifier notifier = suspendNotifier;
                    final BackgroundWillSuspendNotifier.Listener suspendListener = new OfflineModeSuspendListener(ParentStationOfflineModeManager.this, hardOfflineTask);
                    notifier.listeners.setListener(suspendListener);
                } else {
                    operationQueue.enqueue(hardOfflineTask, null);
                }
            }
        };
        this.operationQueue.enqueue(offlineModeChangeTask, null);
    }

    /**
     * Leaving offline mode: after hard offline the server connection comes back first and then
     * the stations; after soft offline only the stations come back.
     */
    public void goOnline() {
        AudioManager.getInstance().setPlatformEnabled(false);
        // Decided from the queue's change at the moment of the call, not after earlier queued
        // tasks have run.
        if (operationQueue.inProgressChange == OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE) {
            operationQueue.enqueue(new ConnectToServerTask(this), null);
            operationQueue.enqueue(new ReconnectToStationTask(this), null);
        } else {
            operationQueue.enqueue(new SwitchToOnlineModeTask(this), null);
        }
    }

    @Override
    public void release() {
        operationQueue.release();
        listeners.release();
        reconnectListeners.release();
        suspendNotifier.release();
    }

    /**
     * Every method except onOfflineModeStarting() receives the queue operation's future.
     */
    public interface OfflineModeListener {
        void onGoSoftOffline(SettableFuture<String> callback);

        void onReconnectToStation(SettableFuture<String> callback);

        void onOfflineModeStarting();

        void onConnectToXmppServer(SettableFuture<String> callback);

        void onGoHardOffline(SettableFuture<String> callback);
    }

    public interface ReconnectAfterOfflineListener {
        void onReconnecting();

        void onReconnected();

        @ObjectiveCName("noNetwork:")
        void noNetwork(ServerConnectFailedCallback callback);

        /**
         * Marker type with no methods, passed to noNetwork() and onServerConnectFailed().
         */
        interface ServerConnectFailedCallback {
        }

        // The Android side's names: the monitoring can be restored after the reconnect, the
        // reconnect was given up, the server could not be reached.

        void onCanRestoreMonitoring();

        void onReconnectCancelled();

        void onServerConnectFailed(ServerConnectFailedCallback callback);
    }

    /**
     * Base for queued offline-mode steps, each tagged with the change it performs; subclasses
     * supply execute().
     */
    public abstract static class OfflineModeChangeTask implements SerialOperationQueue.Task {
        public final OfflineModeSerialOperationQueue.InProgressChange inProgressChange;

        public OfflineModeChangeTask(@Nonnull final OfflineModeSerialOperationQueue.InProgressChange inProgressChange) {
            this.inProgressChange = inProgressChange;
        }

        /**
         * Tasks are equal when their tags match, whatever their execute() bodies. The argument is
         * cast without a type check, so it must be an OfflineModeChangeTask.
         */
        @Override
        public boolean equals(final Object obj) {
            return ((OfflineModeChangeTask) obj).inProgressChange == this.inProgressChange;
        }

        /**
         * Prints the tag, for example GO_SOFT_OFFLINE.
         */
        @Override
        public final String toString() {
            return inProgressChange.toString();
        }
    }
}
