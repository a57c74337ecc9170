package com.eldalix.ttm.backend.monitors.tasks.avatars;

/**
 * Told by {@link AvatarsManager} when the stored avatars changed.
 */
public interface AvatarsManagerListener {
    void onAvatarsUpdated();
}
