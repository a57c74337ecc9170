/*
 * One object can act as a listener callback, a per-station callback and a state observer. The call
 * and accept paths share one switch: kinds 0 and 1 and any kind other than 2 or 3 go to a
 * SenderAudioListener, kind 2 removes a session from the station held in value, and kind 3 posts
 * an item. onStateChanged has its own switch, where kind 4 drives an AudioMonitor's voice state
 * and any other kind drives a ReceiverMotionHandler.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState;
import com.eldalix.ttm.backend.common.core.stateprocessor.UniversalStateObserverConfigurationInterface;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

// Shared callback; the kind selects which action runs for the given value.
public final class StationEventCallback implements SafeListener.SafeListenerCallback, AbstractStation.EachStationCallback, UniversalStateObserverConfigurationInterface.Observer {
    public final int kind;
    public final Object value;
    public StationEventCallback(final int kind, final Object value) {this.kind = kind; this.value = value; }

    @Override
    public void call(final Object that) {
        //@formatter:off
        switch(kind) {
            case 0: ((SenderAudioListener)that).onAudioInterrupted((AudioInterruptionReason) value); break;
            case 1: ((SenderAudioListener)that).onError((Exception) value); break;
            // The roles swap here: value is the station, and the argument is the session removed
            // from it.
            case 2: ((AbstractStation)value).removeSession((AbstractConnectedSession)that); break;
            // Only items from this session's own remote JID reach its event bus. Others are dropped
            // silently.
            case 3: { final AbstractItem item = (AbstractItem)value; AbstractConnectedSession session = (AbstractConnectedSession)that; if(session.isFromRemoteJid(item)) session.eventBus.post(item); } break;
            // Reached for kind 4 and any kind not matched above, so value must then be a
            // VoiceState.
            default: ((SenderAudioListener)that).onVoiceStateChanged((VoiceState) value); break;
        }
        //@formatter:on
    }

    @Override
    public void accept(final Object that) {
        // Reuses call, so the same kind numbering holds when this object runs as a per-station
        // callback.
        call(that);
    }

    @Override
    public void onStateChanged(final InternalEventState state) {
        switch(kind) {
            // Kind 4 expects value to be an AudioMonitor; HIGH sets NOISY, LOW sets SILENT, and
            // any other state changes nothing.
            case 4: {
                AudioMonitor monitor = (AudioMonitor) varobjOrValue();
                if (state == InternalEventState.HIGH) {
                    if (AudioMonitor.logLevel.isEnabled()) {
                        AudioMonitor.logger.fine("state awake");
                    }
                    monitor.setVoiceState(VoiceState.NOISY);
                } else if (state == InternalEventState.LOW) {
                    if (AudioMonitor.logLevel.isEnabled()) {
                        AudioMonitor.logger.fine("state sleeping");
                    }
                    monitor.setVoiceState(VoiceState.SILENT);
                }
            } break;
            // HIGH reports MOTION_DETECTED and LOW reports NO_MOTION to the handler's listener;
            // other states are ignored.
            default: {
                ReceiverMotionHandler handler = (ReceiverMotionHandler) value;
                if (state == InternalEventState.HIGH) {
                    handler.listener.onMotionStateChanged(MotionState.MOTION_DETECTED);
                } else if (state == InternalEventState.LOW) {
                    handler.listener.onMotionStateChanged(MotionState.NO_MOTION);
                }
            } break;
        }
    }

    private Object varobjOrValue() {
        return value;
    }
}
