/*
 * Sends one of two listener notifications to a target supplied by a SafeListener: kind 0 reports a
 * CommandPlayer state change, and any other kind reports a ParentStationCommandPlayer time update
 * that carries the stored time.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class CommandPlaybackCallback implements SafeListener.SafeListenerCallback {
    public final long time;
    public final Object payload;
    public final int kind;

    public CommandPlaybackCallback(int kind, long time, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.time = time;
    }

    @Override
    public final void call(Object target) {
        switch (kind) {
            case(0): {
                CommandPlayerListener listener = (CommandPlayerListener)target;
                listener.onStateChanged((CommandPlayer) payload);
                return;
            }
            // The time field is read only in this branch; kind 0 ignores it.
            default: {
                ParentStationCommandPlayer parentStationCommandPlayer = (ParentStationCommandPlayer)payload;
                ParentStationCommandPlayerListener listener = (ParentStationCommandPlayerListener)target;
                listener.onCurrentTimeUpdated(parentStationCommandPlayer, time);
                return;
            }
        }
    }
}
