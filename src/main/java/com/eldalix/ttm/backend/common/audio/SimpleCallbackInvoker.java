/*
 * A Consumer that casts each accepted object to SimpleCallback and calls its onDone, so it can be
 * used wherever a Consumer runs completion callbacks. Any other object throws ClassCastException.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

import java.util.function.Consumer;

public final class SimpleCallbackInvoker
implements Consumer {
    @Override
    public final void accept(Object object) {
        SimpleCallback callback = (SimpleCallback) object;
        callback.onDone();
    }

    /**
     * Uses the interface default, which runs this consumer and then the given one on the same
     * object.
     */
    public final Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
