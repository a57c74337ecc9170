package com.eldalix.ttm.backend.common.core.utils.listeners;

/**
 * Multicast listener whose notifications run at once on the calling thread.
 */
public class CurrentThreadListener<T> extends MulticastListener<T> {

    public void notifyListeners(MulticastListenerCallback<T> callback) {
        dispatch(callback);
    }
}
