/*
 * Wraps one player event as an int type plus an untyped payload and, when dispatched, calls the
 * matching listener method after casting the payload to the type that event expects.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies.player;

import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.Lullaby;

public final class LullabyPlayerEventCallback implements SafeListener.SafeListenerCallback<LullabyPlayerListener> {
    static final class EventType {
        static final int ERROR = 0;
        static final int COMPLETED = 1;
        static final int STARTED = 2;
    }

    private final int eventType;
    /**
     * The payload type depends on eventType: DownloadTaskException for ERROR, Lullaby for
     * COMPLETED, LullabyPlayer for STARTED. A mismatched pair fails with a ClassCastException only
     * at dispatch.
     */
    private final Object payload;

    public LullabyPlayerEventCallback(int eventType, Object payload) {
        this.eventType = eventType;
        this.payload = payload;
    }

    @Override
    public void call(LullabyPlayerListener listener) {
        switch(eventType) {
            case EventType.ERROR:
                DownloadTaskException exception = (DownloadTaskException) payload;
                listener.onDownloadError(exception);
                break;

            case EventType.COMPLETED:
                Lullaby finishedLullaby = (Lullaby) payload;
                listener.onLullabyCompleted(finishedLullaby);
                break;

            // Handles STARTED and any unknown type alike. It reads the player's lullaby field when
            // the callback runs, not when the event was created.
            default:
                LullabyPlayer player = (LullabyPlayer) payload;

                listener.onLullabyStarted(player.lullaby);
                break;
        }
    }
}
