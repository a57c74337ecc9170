/*
 * Switches the baby station's send-every-noise mode on or off from the parent side and mirrors the
 * result locally. setListening hands the provider a ListeningModeAction carrying this object, the
 * caller's callback and 1 for start or 0 for stop. The two callback classes set the listening
 * flag, put the audio output into or out of listening mode and report the outcome. release clears
 * listeners and empties the provider and the audio output, so those steps have nothing left to act
 * on.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Logger;

public class ListeningModeFunctionality implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(ListeningModeFunctionality.class, LogLevel.DEFAULT.level);
    public double level;

    public interface ListeningModeListener {
        void onListeningModeChanged();

        /** The listening-mode volume (level) changed while listening. */
        void onVolumeChanged(ListeningModeFunctionality functionality);
    }


    /**
     * Set to true only by the success path in StartListeningCallback, and back to false only by
     * that of StopListeningCallback.
     */
    public boolean listening = false;

    public final WeakMainThreadListener<ListeningModeListener> listeners = new WeakMainThreadListener<>();
    public OptionalValue<CommunicationProvider> communicationProvider;
    /**
     * Held as the ListeningModeSettable interface and only reached through ifPresent with a
     * SettingsChangeDispatcher, so after release the output is no longer touched.
     */
    public OptionalValue<ListeningModeSettable> audioOutput;


    public ListeningModeFunctionality(CommunicationProvider communicationProvider, ParentStationAudioDataOutput audioOutput) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.audioOutput = new OptionalValue<>(audioOutput);
    }


    /**
     * Asks the baby station to start (or, with start false, stop) sending every noise; the
     * callback gets null or the error.
     */
    public final void setListening(boolean start, ErrorCallback errorCallback) {
        // Example: start true builds the action with 1, false with 0. Nothing changes locally
        // until a response arrives, so the flag keeps its old value meanwhile.
        communicationProvider.ifPresent(new ListeningModeAction(this, errorCallback, start ? 1 : 0));
    }

    @Override
    public final void release() {
        // Responses arriving after release still reach the callbacks, which hold a reference to
        // this object; they set the flag but find no audio output.
        listeners.release();
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
        audioOutput = (OptionalValue<ListeningModeSettable>) OptionalValue.EMPTY;
    }

    /**
     * Success path for a start request: first the flag is set, then the audio output goes into
     * listening mode, then null is reported, so the callback already sees the new state. On error
     * only the exception is passed on.
     */
    static class StartListeningCallback implements IRpcRequestCallback {
        public final ListeningModeFunctionality functionality;
        public final ErrorCallback callback;

        public StartListeningCallback( ListeningModeFunctionality functionality, ErrorCallback errorCallback ) {
            this.functionality = functionality;
            this.callback = errorCallback;
        }

        @Override
        public final void onResponse(AbstractRpcResponse r) {
            CommonRpcResponses.EmptyRpcResponse resp = (CommonRpcResponses.EmptyRpcResponse) r;
            functionality.listening = true;
            functionality.audioOutput.ifPresent(new SettingsChangeDispatcher(true, 0));
            Callbacks.call(callback, null);
        }

        @Override
        public final void onError(RpcException e) {
            Callbacks.call(callback, e);
        }
    }

    /**
     * On success, clears the listening flag, then takes the audio output out of listening mode if
     * still present, then reports null. On error, only the exception is reported and state is
     * unchanged.
     */
    static class StopListeningCallback implements IRpcRequestCallback {
        public final ListeningModeFunctionality functionality;
        public final ErrorCallback callback;

        public StopListeningCallback( ListeningModeFunctionality functionality, ErrorCallback errorCallback ) {
            this.functionality = functionality;
            this.callback = errorCallback;
        }

        @Override
        public final void onResponse(AbstractRpcResponse r) {
            CommonRpcResponses.EmptyRpcResponse resp = (CommonRpcResponses.EmptyRpcResponse) r;
            functionality.listening = false;
            functionality.audioOutput.ifPresent(new SettingsChangeDispatcher(false, 0));
            Callbacks.call(callback, null);
        }

        @Override
        public final void onError(RpcException e) {
            Callbacks.call(callback, e);
        }
    }
}
