package com.eldalix.ttm.backend.monitors;

/**
 * Notified by MonitorsAppState when a stored flag changes, such as monitoring first being marked finished.
 */
public interface AppStateListener {
    void onStateChanged();
}
