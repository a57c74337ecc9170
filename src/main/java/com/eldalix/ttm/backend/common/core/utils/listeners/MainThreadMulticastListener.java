package com.eldalix.ttm.backend.common.core.utils.listeners;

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
        PlatformThreading.runOnMainThread(() -> super.dispatch(callback));
    }

    public void notifyListeners(MulticastListenerCallback<T> callback) {
        dispatch(callback);
    }
}
