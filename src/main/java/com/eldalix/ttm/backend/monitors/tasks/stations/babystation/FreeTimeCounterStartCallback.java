/*
 * Two-method callback: a plain success signal, and a result that carries an error flag and a
 * free-time value.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

public interface FreeTimeCounterStartCallback {
    void onStartSucceeded();

    void onStartResult(boolean error, long freeTime);
}
