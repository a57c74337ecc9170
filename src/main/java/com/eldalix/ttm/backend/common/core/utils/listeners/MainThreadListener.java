package com.eldalix.ttm.backend.common.core.utils.listeners;

/**
 * Single listener whose callbacks are delivered on the main thread through PlatformThreading.
 */
public class MainThreadListener<T> extends SafeListener<T> {

    public MainThreadListener() {
        super(true, false);
    }

    protected MainThreadListener(boolean useWeak) {
        super(true, useWeak);
    }

    /**
     * Replaces the listener; null clears it.
     */
    public void setListener(T listener) {
        if (useWeak) {
            weakListener = listener;
        } else {
            strongListener = listener;
        }
    }

    /** setListener under the name the activity log calls (one listener: the last added). */
    public void add(T listener) {
        setListener(listener);
    }

    /**
     * The listener slot under the name the Android screens use.
     */
    public void set(T listener) {
        setListener(listener);
    }

    public boolean hasListener() {
        return getCurrentListener() != null;
    }

    public void notifyListeners(SafeListenerCallback<T> callback) {
        notifyListener(callback, false);
    }

    public void notifyListeners(SafeListenerCallback<T> callback, boolean sync) {
        notifyListener(callback, sync);
    }

    /** The name the stations' callback classes are handed to the listener by. */
    public void dispatch(SafeListenerCallback<T> callback) {
        notifyListener(callback, false);
    }
}
