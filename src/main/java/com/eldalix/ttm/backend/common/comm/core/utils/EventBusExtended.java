package com.eldalix.ttm.backend.common.comm.core.utils;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionHandler;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Guava EventBus that remembers who is registered, so owners can check on release that they
 * unregistered ({@code subscribers.contains(this)}).
 */
public class EventBusExtended extends EventBus {

    public final Set<Object> subscribers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public EventBusExtended(SubscriberExceptionHandler exceptionHandler) {
        super(exceptionHandler);
    }

    @Override
    public void register(Object object) {
        super.register(object);
        subscribers.add(object);
    }

    @Override
    public void unregister(Object object) {
        subscribers.remove(object);
        super.unregister(object);
    }
}
