package com.eldalix.ttm.backend.common.core.utils.listeners;

/**
 * Main-thread listener held by a weak reference, so it goes away once its owner is collected.
 */
public class WeakMainThreadListener<T> extends MainThreadListener<T> {

    public WeakMainThreadListener() {
        super(true);
    }
}
