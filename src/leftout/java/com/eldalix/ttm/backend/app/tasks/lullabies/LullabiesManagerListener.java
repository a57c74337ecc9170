package com.eldalix.ttm.backend.app.tasks.lullabies;

/**
 * Implemented by observers added to LullabiesManager.listeners.
 */
public interface LullabiesManagerListener {
    void onLullabiesChanged();
}
