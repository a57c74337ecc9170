package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.BackgroundOrNetworkWillSuspendNotifier;
import com.eldalix.ttm.backend.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import actions.HardOfflineOnSuspend;
import actions.OfflineModeListenerCall;
import actions.OfflineModeStartCall;

/**
 * Moves the parent station offline through a serial queue. Soft offline always runs first. Hard
 * offline follows at once when not connected, or is deferred until the app is about to be
 * suspended.
 */
public class ParentStationOfflineModeManager implements ManualRelease {

    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ParentStationOfflineModeManager.class, LOG_LEVEL.level);

    public final OfflineModeSerialOperationQueue operationQueue = new OfflineModeSerialOperationQueue();
    public final MainThreadListener<OfflineModeListener> listeners = new MainThreadListener<>();
    public final WeakMainThreadListener<ReconnectAfterOfflineListener> reconnectListeners = new WeakMainThreadListener<>();
    public final BackgroundOrNetworkWillSuspendNotifier suspendNotifier = new BackgroundOrNetworkWillSuspendNotifier("offlineMode");

    public boolean isOffline() {
        // The change in progress wins over the last settled one
        final OfflineModeSerialOperationQueue.InProgressChange change;
        if (operationQueue.getInProgressChange() != OfflineModeSerialOperationQueue.InProgressChange.NONE) {
            change = operationQueue.getInProgressChange();
        } else {
            change = operationQueue.currentChange;
        }
        // Neither the in-progress change nor the settled one is expected to be null here.
        Objects.requireNonNull(change);
        return change == OfflineModeSerialOperationQueue.InProgressChange.GO_SOFT_OFFLINE
                || change == OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE;
    }

    /**
     * The session is marked unavailable and listeners hear the start before the soft-offline task
     * is even queued.
     */
    public void goOffline() {
        AppSession.getInstance().sessionAvailable = false;

        if (LOG_LEVEL.isVerbose()) LOGGER.fine("Starting offline mode");
        listeners.notifyListeners(OfflineModeStartCall.INSTANCE, false);

        OfflineModeChangeTask offlineModeChangeTask = new OfflineModeChangeTask(OfflineModeSerialOperationQueue.InProgressChange.GO_SOFT_OFFLINE) {
            @Override
            public void execute(final SettableFuture operation) {
                AudioManager.getInstance().setPlatformEnabled(true);

                if (LOG_LEVEL.isVerbose()) LOGGER.fine("startSoftOffline task - " + listeners);
                listeners.notifyListeners(new OfflineModeListenerCall(operation, 0), false);

                // This task is created inside the soft-offline task, so it can only be queued
                // after soft offline has run.
                final OfflineModeChangeTask hardOfflineTask = new OfflineModeChangeTask(OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE) {
                    @Override
                    public void execute(final SettableFuture operation) {
                        listeners.notifyListeners(new OfflineModeListenerCall(operation, 1), false);
                        if (LOG_LEVEL.isVerbose()) LOGGER.fine("Hard offline mode active [xmpp is down]");
                    }
                };

                if (AppSession.getInstance().isConnected()) {
                    // Go hard offline only once the app is about to be suspended
                    final BackgroundWillSuspendNotifier notifier = suspendNotifier;
                    final HardOfflineOnSuspend suspendListener = new HardOfflineOnSuspend(this, hardOfflineTask);
                    final SafeListener safeListener = notifier.listener;
                    // While the notifier is dispatching, the new listener is parked as pending
                    // instead of replacing the one being notified.
                    if (safeListener.isNotifying) {
                        safeListener.pendingListener = suspendListener;
                    } else {
                        safeListener.listener = suspendListener;
                    }
                } else {
                    // Without a connection there is nothing to defer, so hard offline is queued
                    // straight behind.
                    operationQueue.enqueue(hardOfflineTask, null);
                }
            }
        };
        this.operationQueue.enqueue(offlineModeChangeTask, null);
    }

    @Override
    public void release() {
        // sessionAvailable is restored last, undoing goOffline even if offline mode never
        // finished.
        operationQueue.release();
        listeners.release();
        reconnectListeners.release();
        suspendNotifier.release();
        AppSession.getInstance().sessionAvailable = true;
    }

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

        interface ServerConnectFailedCallback {
        }
    }

    /**
     * Queue task tagged with the change it performs. Two tasks are equal whenever they carry the
     * same change kind, regardless of instance.
     */
    public abstract static class OfflineModeChangeTask implements SerialOperationQueue.Task {
        public final OfflineModeSerialOperationQueue.InProgressChange inProgressChange;

        public OfflineModeChangeTask(@Nonnull final OfflineModeSerialOperationQueue.InProgressChange inProgressChange) {
            this.inProgressChange = inProgressChange;
        }

        @Override
        public boolean equals(final Object obj) {
            return ((OfflineModeChangeTask) obj).inProgressChange == this.inProgressChange;
        }

        @Override
        public final String toString() {
            return inProgressChange.toString();
        }
    }
}
