/*
 * Called by LullabiesManager on each listener when a LullabiesDidChangeNotification arrives.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

public interface LullabiesManagerListener {
    void onLullabiesChanged();
}
