package com.eldalix.ttm.backend.monitors.tasks.avatars;

/**
 * Callback that PreferredAvatar invokes after the stored avatars change.
 */
public interface PreferredAvatarListener {

    void onChanged();
}
