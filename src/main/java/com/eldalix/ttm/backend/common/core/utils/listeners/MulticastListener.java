/*
 * Keeps an ordered list of listeners of type T and passes a callback to each one. Adding and
 * removing are synchronized on the instance. dispatch takes a snapshot under the same lock and
 * then invokes the callback outside it, so a callback may add or remove listeners without changing
 * the list being iterated in that round. release is the end-of-life check: unless ignoreUncleared
 * is set, any listeners still registered are logged and reported to Crashlytics, and then the list
 * is cleared.
 */
package com.eldalix.ttm.backend.common.core.utils.listeners;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.ArrayList;
import java.util.logging.Logger;

public class MulticastListener<T> implements ManualRelease {
    public final ArrayList<T> listeners = new ArrayList<>();
    public static final Logger logger = TMLog.getLogger(MulticastListener.class, LogLevel.info.level);
    /**
     * When true, release neither reports nor clears leftover listeners, leaving the list as it is.
     */
    public final boolean ignoreUncleared;

    public MulticastListener(boolean ignoreUncleared) {
        this.ignoreUncleared = ignoreUncleared;
    }

    public MulticastListener() {
        this(false);
    }

    /**
     * Rejects null and duplicates with IllegalStateException via checkState, so each listener
     * appears at most once and is called once per dispatch.
     */
    @ObjectiveCName("addListener")
    public synchronized void addListener(T listener) {
        Preconditions.checkState(listener != null, "Listener cannot be null.");
        Preconditions.checkState(!listeners.contains(listener), "Listener is already here - should not happen: " + listener);
        listeners.add(listener);
    }

    // the name most callers use
    public void add(T listener) {
        addListener(listener);
    }


    /**
     * Listeners are called in the order they were added; an exception thrown by one callback
     * propagates and skips the remaining listeners in that round.
     */
    @ObjectiveCName("dispatch")
    public void dispatch(MulticastListenerCallback<T> callback) {
        ImmutableList<T> copy;
        synchronized (this) {
            // copy existing listeners and pass them along
            copy = ImmutableList.copyOf(listeners);
        }

        copy.stream().forEach(callback::call);
    }

    /**
     * A null argument throws IllegalStateException; removing a listener that is not registered is
     * only logged as a warning and reported, and the list is left unchanged.
     */
    @ObjectiveCName("removeListener")
    public synchronized void removeListener(T listener) {
        Preconditions.checkState(listener != null, "Listener cannot be null.");
        if (!listeners.remove(listener)) {
            CrashlyticsLogger.logWithParams(new CrashlyticsException("Removing listener, but it is not there", listener.getClass().getSimpleName(), ImmutableMap.of("multicastListener", this)));
            logger.warning(listener + " delegate was not found - should not happen " + listener.getClass().getSimpleName());
        }
    }

    public void remove(T listener) {
        removeListener(listener);
    }

    @Override
    public void release() {
        if (listeners.size() != 0 && !ignoreUncleared) {
            // The first remaining listener's simple class name labels both the severe log and the
            // Crashlytics report, while every remaining listener is listed at warning level.
            T first = listeners.get(0);
            logger.severe("Uncleared listeners! " + first);
            for (T l: listeners) {
                logger.warning(" - " + l);
            }
            logger.severe("Non empty multicast delegate " + first.getClass().getSimpleName());
            CrashlyticsLogger.logWithParams(new CrashlyticsException("Non empty multicast delegate", first.getClass().getSimpleName(), ImmutableMap.of("instance", this)));
            listeners.clear();
        }
    }

    public interface MulticastListenerCallback<T> {
        void call(T delegate);
    }
}
