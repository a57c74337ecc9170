/*
 * Tells listeners that the app is about to suspend, then ends the pending background task.
 * Construction registers a NotifierFocusListener with AppFocus. suspendNow notifies the listeners,
 * waits briefly and ends the task, and release undoes the registration. When a pending task is
 * present, endBackgroundTask hands it to a BackgroundTaskRequestConsumer.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

import suspension.BackgroundTaskRequestConsumer;
import suspension.NotifierFocusListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class BackgroundWillSuspendNotifier  implements ManualRelease {
    public final MainThreadListener<Listener> listeners = new MainThreadListener();
    public final String name;
    public AppFocus.FocusStateListener focusListener;
    public static final Logger logger = TMLog.getLogger(BackgroundWillSuspendNotifier.class, LogLevel.info.level);
    /**
     * Starts empty, so endBackgroundTask does nothing until a request is stored here.
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public OptionalValue<SystemBackgroundTaskRequest> pendingTask = (OptionalValue<SystemBackgroundTaskRequest>) OptionalValue.EMPTY;

    public interface Listener {
        void onWillSuspend();
    }

    public BackgroundWillSuspendNotifier(String name) {
        this.name = name;

        focusListener = new NotifierFocusListener(this, name);
        AppFocus.getInstance().addFocusStateListener(focusListener);
    }

    public final void endBackgroundTask() {
        pendingTask.ifPresent(new BackgroundTaskRequestConsumer(this, 0));
    }

    public void clearListener(Listener listener) {
        listeners.clearListener(listener);
    }

    public final AtomicBoolean suspendStarted = new AtomicBoolean(false);

    public synchronized void suspendNow() {
        // Only the call that flips suspendStarted from false to true runs the notify, wait and end
        // steps; other calls return at once.
        if (suspendStarted.compareAndSet(false, true)) {
            logger.info("Perform suspendNow "+ name);
            listeners.notifyListeners(Listener::onWillSuspend, false);
            try {
                // wait needs the monitor that synchronized holds, and releases it for up to 350 ms
                // before the task is ended.
                this.wait(350L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The interrupt flag is restored, and the task is still ended below.
                Thread.currentThread().interrupt();
            }
            endBackgroundTask();
        }
    }

    @Override
    public void release() {
        listeners.release();
        endBackgroundTask();

        AppFocus.getInstance().removeFocusStateListener(focusListener);
        focusListener = null;
    }
}
