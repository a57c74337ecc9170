package com.eldalix.ttm.backend.app;

/**
 * Notified by AppState when a stored flag changes, such as monitoring first being marked finished.
 */
public interface AppStateListener {
    void onStateChanged();
}
