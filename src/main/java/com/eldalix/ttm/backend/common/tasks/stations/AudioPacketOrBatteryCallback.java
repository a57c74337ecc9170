/*
 * The value field's type must match the path taken: short[] for kind 0 in call, BatteryStatus for
 * any other kind in call, and byte[] in accept. The flag means something different on each path.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy;

// Listener callback (audio samples or battery status, chosen by kind) and provider action sending an audio packet.
public final class AudioPacketOrBatteryCallback implements SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback, OptionalValue.Action {
    public final int kind;
    public final Object value;
    public final boolean flag;
    public AudioPacketOrBatteryCallback(final int kind, final Object value, boolean flag) {
        this.kind = kind; this.value = value; this.flag = flag;
    }

    /**
     * Kind 0 passes the value to onAudioSamples; any other kind is treated as a battery update,
     * and when the flag is true onUpdateFinished follows the status change on the same listener.
     */
    @Override
    public void call(final Object that) {
        //@formatter:off
        switch(kind) {
            case 0: ((SenderAudioListener)that).onAudioSamples((short[])value); break;
            default: { ParentStationStateProxy.UpdateListener listener = (ParentStationStateProxy.UpdateListener)that; listener.onBatteryStatusChanged((BatteryStatus)value); if(flag) listener.onUpdateFinished(); } break;
        }
        //@formatter:on
    }

    /**
     * Kind is ignored here; the flag goes to the audio packet as its second constructor argument,
     * and the provider sends it only if present.
     */
    @Override
    public void accept(final Object that) {
        ((CommunicationProvider)that).sendMessage(new CommonMessages.AudioPacket((byte[])value, flag));
    }
}
