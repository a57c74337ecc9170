/*
 * Runs a callback once every item of an initial list has been reported fulfilled; the fulfill call
 * that empties the list triggers it.
 */
package com.eldalix.ttm.backend.common.utils;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class CallsWhenAllFulfilled<T> {

    public final ArrayList<T> pending;
    public final Runnable callback;

    public CallsWhenAllFulfilled(@Nonnull List<T> pending, @Nonnull Runnable callback) {
        this.pending = new ArrayList<>(pending);
        this.callback = callback;
    }

    public final void fulfill(T t) {
        // Throws IllegalStateException for an item that is not pending, including one already
        // fulfilled. With an empty initial list every call throws, so the callback never runs.
        Preconditions.checkState(pending.contains(t));

        boolean shouldCall = false;
        synchronized (pending) {
            // remove drops one occurrence, so an item listed twice must be fulfilled twice.
            pending.remove(t);
            shouldCall = pending.size() == 0;
        }

        // The callback runs outside the lock, on the thread that fulfilled the last item.
        if (shouldCall) {
            callback.run();
        }
    }
}
