/*
 * Ends the offline-mode switch of one session and, once every session in the batch has reported,
 * completes the whole batch. OfflineModeStartCallback.accept creates one instance per session, and
 * all instances in a batch share the same failedSessions list, pendingCount and future. Each call
 * notifies that session's connected listeners, removes the session through its owner, records a
 * failure if there was one, and decrements the shared count. All of this shared state is guarded
 * by the monitor of owner.this$0.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class OfflineModeFailureCallback implements ErrorCallback {
    public final ParentStation$1 owner;
    public final ParentToBabySession session;
    public final ArrayList failedSessions;
    /**
     * Holds an Integer: the number of sessions in this batch whose callbacks have not yet run. It
     * is read and written only inside the synchronized block below.
     */
    public final AtomicReference pendingCount;
    public final SettableFuture future;

    public OfflineModeFailureCallback(SettableFuture future, ParentStation$1 owner, ParentToBabySession session, ArrayList failedSessions, AtomicReference pendingCount) {
        this.owner = owner;
        this.session = session;
        this.failedSessions = failedSessions;
        this.pendingCount = pendingCount;
        this.future = future;
    }

    @Override
    public void onComplete(final Exception e) {
        ParentStation$1 l = this.owner;
        ParentToBabySession session = this.session;
        ArrayList failedSessions = this.failedSessions;
        AtomicReference sem = this.pendingCount;
        SettableFuture future = this.future;

        WeakMainThreadListener<ConnectedParentStationListener> listeners = session.connectedListeners;

        // A failure posts code 20 (onOfflineModeFailed) before code 21 (onOfflineModeFinished), so
        // listeners see both, in that order. A success posts only code 21.
        if (e != null) {
            listeners.post(new ListenerNotifier(20));
        }
        listeners.post(new ListenerNotifier(21));
        if (ParentToBabySession.LOG_LEVEL.isEnabled()) {
            ParentToBabySession.LOGGER.fine("offline mode finished - removeAndCleanup calling");
        }
        session.owner.removeAndCleanup(session);
        if (e != null) {
            // The failed session is added under the same monitor that guards the counter, so the
            // list passed to listeners at zero holds every failure that was recorded earlier.
            synchronized (l.this$0) {
                failedSessions.add(session);
            }
        }

        synchronized (l.this$0) {
            // The get and the set are two separate steps, so the lock makes them one. Example:
            // three sessions start with a count of 3; the first two callbacks leave 2 and 1 and
            // log "still waiting", and the third reaches 0.
            int num = ((Integer) sem.get()).intValue() - 1;
            sem.set(num);
            // Only the call that brings the count to exactly zero notifies the station listeners
            // (dispatcher code 3, carrying failedSessions) and sets the future.
            if (num == 0) {
                l.this$0.listeners.notifyListeners(new ParentStationCallbackDispatcher(3, failedSessions));
                future.set("done");
            } else if (ParentStation.LOG_LEVEL.isEnabled()) {
                ParentStation.LOGGER.fine("Future not set - still waiting for " + num + " stations.");
            }
        }

    }
}
