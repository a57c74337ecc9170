/*
 * A single method for stopping work that can be cancelled.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

public interface Cancellable {
    void cancel();
}
