package com.eldalix.ttm.backend.common.core.utils.listeners;

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;

import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

/**
 * Multicast listener whose notifications are dispatched to all listeners on the main thread.
 */
public class MainThreadMulticastListener<T> extends MulticastListener<T> {

    public MainThreadMulticastListener() {
        super();
    }

    public MainThreadMulticastListener(boolean ignoreUncleared) {
        super(ignoreUncleared);
    }

    /** Listeners hear it on the main thread: at once when called there, else queued on it. */
    @Override
    public void dispatch(MulticastListenerCallback<T> callback) {
        PlatformThreading.runOnMainThread(new ParentStationTaskRunnable(this, 11, callback));
    }

    /** Tells the listeners on the calling thread (ParentStationTaskRunnable kind 11, on the main thread). */
    public static <T> void invokeCallback(MainThreadMulticastListener<T> listener, MulticastListenerCallback<T> callback) {
        listener.dispatchHere(callback);
    }

    void dispatchHere(MulticastListenerCallback<T> callback) {
        super.dispatch(callback);
    }

    public void notifyListeners(MulticastListenerCallback<T> callback) {
        dispatch(callback);
    }
}
