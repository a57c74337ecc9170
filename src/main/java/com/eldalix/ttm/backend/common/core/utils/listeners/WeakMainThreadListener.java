package com.eldalix.ttm.backend.common.core.utils.listeners;

/**
 * Main-thread listener in the weak slot. @Weak makes it weak only where the code is translated for
 * iOS: on Java the slot holds it, as the screens that hand in a listener nothing else holds expect.
 */
public class WeakMainThreadListener<T> extends MainThreadListener<T> {

    public WeakMainThreadListener() {
        super(true);
    }
}
