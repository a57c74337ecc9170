/*
 * Relays each AvatarsDidChangeNotification to a weakly held PreferredAvatarListener as onChanged.
 * It does this once the instance is registered on the event bus that carries those notifications.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

public class PreferredAvatar {
    public WeakMainThreadListener<PreferredAvatarListener> listener = new WeakMainThreadListener<>();

    @Subscribe
    private void handleAvatarsDidChangeNotification(AvatarsDidChangeNotification notification) {
        if (listener != null) {
            listener.notifyListener(PreferredAvatarListener::onChanged, false);
        }
    }
}
